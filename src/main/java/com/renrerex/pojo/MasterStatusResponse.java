/*
 * Adds a single status string to the inherited error fields.
 */
package com.renrerex.pojo;

public class MasterStatusResponse extends ResponsePojo {

    private String status;

    public String getStatus() {
        return status;
    }

}
