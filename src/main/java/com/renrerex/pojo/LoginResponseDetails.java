/*
 * Driver details from the login answer: session token, names, email, phone, profile picture, city,
 * car and vehicle type ids, and the listner, susbChn and chn channel strings. Every field is
 * read-only through its getter. No field has a default, so each one stays null until it is filled.
 */
package com.renrerex.pojo;

public class LoginResponseDetails {

    private String token;

    private String email;

    private String fname;

    private String lname;

    private String profilePic;

    private String cityid;

    private String carType;

    private String phone;

    private String driverid;

    private String listner;

    private String susbChn;

    private String chn;

    private String vehTypeId;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCityid() {
        return cityid;
    }

    public String getCarType() {
        return carType;
    }

    public String getPhone() {
        return phone;
    }

    public String getDriverid() {
        return driverid;
    }

    public String getListner() {
        return listner;
    }

    public String getSusbChn() {
        return susbChn;
    }

    public String getChn() {
        return chn;
    }

    public String getVehTypeId() {
        return vehTypeId;
    }

}
