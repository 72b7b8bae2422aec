/*
 * One point with two doubles that have setters but no getters; it is Serializable so it can be
 * stored inside LocLogsItem.
 */
package com.renrerex.pojo;

import java.io.Serializable;

public class LocLogItemLatLngs implements Serializable {

    private double latitude;

    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
