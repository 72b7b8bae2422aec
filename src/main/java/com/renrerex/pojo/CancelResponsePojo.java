package com.renrerex.pojo;

public class CancelResponsePojo {

    private String errFlag;

    private String errNum;

    private String errMsg;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

}
