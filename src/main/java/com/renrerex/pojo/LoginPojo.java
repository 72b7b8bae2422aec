package com.renrerex.pojo;

public class LoginPojo {

    private String errFlag;

    private String errNum;

    private String errMsg;

    private LoginResponseDetails data;

    private String presenseChn;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public LoginResponseDetails getData() {
        return data;
    }

    public String getPresenseChn() {
        return presenseChn;
    }

}
