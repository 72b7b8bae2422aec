package com.renrerex.pojo;

/**
 * The error fields that every answer of the server's services carries.
 */
public class ResponsePojo {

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
