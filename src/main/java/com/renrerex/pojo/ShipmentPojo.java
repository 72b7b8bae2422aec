/*
 * One shipment within an appointment: receiver contact, address with an optional flat number, a
 * Location, weight, quantity, photo URL, status, fare and the parent booking data. It and its
 * nested Location are Serializable so the whole object can be put in an intent extra. For that to
 * work, a non-null parentBookingData must be of a Serializable type.
 */
package com.renrerex.pojo;

import java.io.Serializable;

public class ShipmentPojo implements Serializable {

    private String name;

    private String mobile;

    private String email;

    private String subid;

    private String address;

    private Location location;

    private String flat_number;

    private String weight;

    private String quantity;

    private String photo;

    private String status;

    /**
     * This is the only status with a setter; status itself is read-only.
     */
    private String stausLocal4Flow;

    private String fare;

    private String driverOnTheWayTime;

    private String driverArrivedTime;

    private String driverLoadedStartedTime;

    private ParentBookingData parentBookingData;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getSubid() {
        return subid;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public String getFlat_number() {
        return flat_number;
    }

    public String getWeight() {
        return weight;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }

    public String getStausLocal4Flow() {
        return stausLocal4Flow;
    }

    public void setStausLocal4Flow(String stausLocal4Flow) {
        this.stausLocal4Flow = stausLocal4Flow;
    }

    public String getFare() {
        return fare;
    }

    /**
     * The three driver time fields are write-only here: they are set but never read by this class.
     */
    public void setDriverOnTheWayTime(String driverOnTheWayTime) {
        this.driverOnTheWayTime = driverOnTheWayTime;
    }

    public void setDriverArrivedTime(String driverArrivedTime) {
        this.driverArrivedTime = driverArrivedTime;
    }

    public void setDriverLoadedStartedTime(String driverLoadedStartedTime) {
        this.driverLoadedStartedTime = driverLoadedStartedTime;
    }

    public ParentBookingData getParentBookingData() {
        return parentBookingData;
    }

    /**
     * Holds two doubles, lat and log. A missing Location leaves the outer field null, while a
     * Location with no values reads 0.0 for both.
     */
    public static class Location implements Serializable {

        private double lat;

        private double log;

        public double getLat() {
            return lat;
        }

        public double getLog() {
            return log;
        }
    }

}
