/*
 * Serializable holder for a single formatted_address string, read and written through one plain
 * getter and setter with no checks.
 */
package com.renrerex.pojo;

import java.io.Serializable;

public class GeocodingAddressList implements Serializable {

    String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

}
