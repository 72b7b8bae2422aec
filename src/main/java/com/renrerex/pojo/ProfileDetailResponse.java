package com.renrerex.pojo;

public class ProfileDetailResponse {

    private String errFlag;

    private String errNum;

    private String errMsg;

    private ProfileDetailsData data;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ProfileDetailsData getData() {
        return data;
    }

}
