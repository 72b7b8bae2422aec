/*
 * Holds five strings, a, dt, e, bid and adr1, readable only through getters; each is null until
 * filled.
 */
package com.renrerex.pojo;

public class PubnubResponse {

    private String a;

    private String dt;

    private String e;

    private String bid;

    private String adr1;

    public String getA() {
        return a;
    }

    public String getDt() {
        return dt;
    }

    public String getE() {
        return e;
    }

    public String getBid() {
        return bid;
    }

    public String getAdr1() {
        return adr1;
    }

}
