/*
 * Serializable record for an incoming booking: email, aptDateTime, no_del, addr, bid and
 * current_address as strings, plus a receive time in milliseconds that callers set. Getters and
 * setters store and return values unchanged, with no validation or side effects.
 */
package com.renrerex.pojo;

import java.io.Serializable;

public class NewBookingData implements Serializable

{

    /**
     * email, aptDateTime, no_del and addr start as a single space while bid and current_address
     * start as the empty string, so an unset field reads back as " " or "" rather than null;
     * isEmpty() is false for the first group and true for the second.
     */
    private String email = " ";

    private String aptDateTime = " ";

    private String no_del = " ";


    private String addr = " ";

    private String bid = "";

    private String current_address = "";

    // Custom parameters
    private long rcvdSysMiliSec = 0; // store system time in milisec when this record was received


    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAptDateTime() {
        return aptDateTime;
    }

    public void setAptDateTime(String aptDateTime) {
        this.aptDateTime = aptDateTime;
    }

    public String getNo_del() {
        return no_del;
    }

    public void setNo_del(String no_del) {
        this.no_del = no_del;
    }


    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Stays 0 until setRcvdSysMiliSec runs, so reading 0 means the setter was never called or was
     * given 0.
     */
    public long getRcvdSysMiliSec() {
        return rcvdSysMiliSec;
    }

    public void setRcvdSysMiliSec(long rcvdSysMiliSec) {
        this.rcvdSysMiliSec = rcvdSysMiliSec;
    }


    public String getCurrent_address() {
        return current_address;
    }

    public void setCurrent_address(String current_address) {
        this.current_address = current_address;
    }

}
