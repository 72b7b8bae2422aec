/*
 * Serializable bean with six string fields, bIdParentData through apptDtParentData, describing a
 * parent booking. Each field has one getter and one setter that return and store the value
 * unchanged. No field has a default, so every getter returns null until its setter has run.
 */
package com.renrerex.pojo;

import java.io.Serializable;

public class ParentBookingData implements Serializable

{

    private String bIdParentData;

    private String fnameParentData;

    private String addrLineParetnData;

    /**
     * The time here and the date in apptDtParentData are kept as separate raw strings; nothing
     * parses or checks their format.
     */
    private String aptTimeparentData;

    private String statCodeParent;

    private String apptDtParentData;

    /**
     * Accessor names copy the field names exactly, including the lower-case b in getbIdParentData
     * and the spelling of getAddrLineParetnData, so callers must use those exact names.
     */
    public String getbIdParentData() {
        return bIdParentData;
    }

    public void setbIdParentData(String bIdParentData) {
        this.bIdParentData = bIdParentData;
    }

    public String getFnameParentData() {
        return fnameParentData;
    }

    public void setFnameParentData(String fnameParentData) {
        this.fnameParentData = fnameParentData;
    }

    public String getAddrLineParetnData() {
        return addrLineParetnData;
    }

    public void setAddrLineParetnData(String addrLineParetnData) {
        this.addrLineParetnData = addrLineParetnData;
    }

    public String getAptTimeparentData() {
        return aptTimeparentData;
    }

    public void setAptTimeparentData(String aptTimeparentData) {
        this.aptTimeparentData = aptTimeparentData;
    }

    public String getStatCodeParent() {
        return statCodeParent;
    }

    public void setStatCodeParent(String statCodeParent) {
        this.statCodeParent = statCodeParent;
    }

    public String getApptDtParentData() {
        return apptDtParentData;
    }

    public void setApptDtParentData(String apptDtParentData) {
        this.apptDtParentData = apptDtParentData;
    }
}
