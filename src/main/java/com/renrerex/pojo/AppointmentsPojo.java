/*
 * One appointment record: its bid, date and time, pickup coordinates as strings, address, contact,
 * status codes and its shipments. It is Serializable so it can travel in an intent extra. Fields
 * are read through getters, and statCode is the only one with a setter.
 */
package com.renrerex.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentsPojo implements Serializable {

    private String bid;

    private String apptDt;

    /**
     * Starts as an empty list rather than null.
     */
    private ArrayList<ShipmentPojo> shipment = new ArrayList<ShipmentPojo>();

    private String passanger_chn;

    private String apptLat;

    private String apptLong;

    private String addrLine1;

    private String fname;

    private String additional_info;

    private String statCode;

    private String email;

    private String phone;

    private String apntTime;

    private String status;

    public String getBid() {
        return bid;
    }

    public String getApptDt() {
        return apptDt;
    }

    /**
     * Returns the live list, so a caller's changes alter this record.
     */
    public ArrayList<ShipmentPojo> getShipment() {
        return shipment;
    }

    public String getPassanger_chn() {
        return passanger_chn;
    }

    public String getApptLat() {
        return apptLat;
    }

    public String getApptLong() {
        return apptLong;
    }

    public String getAddrLine1() {
        return addrLine1;
    }

    public String getFname() {
        return fname;
    }

    public String getAdditional_info() {
        return additional_info;
    }

    public String getStatCode() {
        return statCode;
    }

    public void setStatCode(String statCode) {
        this.statCode = statCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getApntTime() {
        return apntTime;
    }

    public String getStatus() {
        return status;
    }

}
