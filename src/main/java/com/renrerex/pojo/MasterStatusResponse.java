package com.renrerex.pojo;

public class MasterStatusResponse {

    private String errFlag;

    private String errNum;

    private String errMsg;

    private String status;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getStatus() {
        return status;
    }

}
