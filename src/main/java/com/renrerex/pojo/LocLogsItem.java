/*
 * Per-booking location log: the booking id, pickup point and address, passenger channel, a
 * distance value and the recorded points. It is Serializable, and each scalar field has a setter.
 * The point list has no setter, so points are added through the reference that getLatLngs returns.
 */
package com.renrerex.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class LocLogsItem implements Serializable {

    private String bookingId;

    private double pickupLat;

    private double pickupLng;

    /**
     * Starts empty, so getLatLngs never returns null unless the field is overwritten by
     * deserialization.
     */
    private ArrayList<LocLogItemLatLngs> latLngs = new ArrayList<LocLogItemLatLngs>();

    private double distance;

    private String pickupAdrs;

    private String passengerChannel;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(double pickupLat) {
        this.pickupLat = pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public void setPickupLng(double pickupLng) {
        this.pickupLng = pickupLng;
    }

    public ArrayList<LocLogItemLatLngs> getLatLngs() {
        return latLngs;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPickupAdrs() {
        return pickupAdrs;
    }

    public void setPickupAdrs(String pickupAdrs) {
        this.pickupAdrs = pickupAdrs;
    }

    /**
     * passengerChannel has a setter but no getter in this class.
     */
    public void setPassengerChannel(String passengerChannel) {
        this.passengerChannel = passengerChannel;
    }

}
