/*
 * Login answer: the error fields, the driver details in data, and presenseChn.
 */
package com.renrerex.pojo;

public class LoginPojo extends ResponsePojo {

    private LoginResponseDetails data;

    private String presenseChn;

    public LoginResponseDetails getData() {
        return data;
    }

    public String getPresenseChn() {
        return presenseChn;
    }

}
