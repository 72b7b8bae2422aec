/*
 * Profile answer: the error fields plus a ProfileDetailsData in data.
 */
package com.renrerex.pojo;

public class ProfileDetailResponse extends ResponsePojo {

    private ProfileDetailsData data;

    public ProfileDetailsData getData() {
        return data;
    }

}
