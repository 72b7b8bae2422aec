/*
 * Geocoding answer: a status and a list of GeocodingAddressList results, both null until filled.
 */
package com.renrerex.pojo;

import java.util.ArrayList;

public class GeocodingResponse {

    private String status;

    private ArrayList<GeocodingAddressList> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<GeocodingAddressList> getResults() {
        return results;
    }

}
