/*
 * Mutable holder for one picURL string, exposed through a single getter and setter.
 */
package com.renrerex.pojo;

public class UploadImageData {
    private String picURL;

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }
}
