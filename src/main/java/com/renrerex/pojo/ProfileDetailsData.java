/*
 * Driver profile: names, mobile, email, picture, vehicle make, type and seat capacity, plate and
 * insurance details, rating figures and earnings for the day, week, month and in total. Every
 * value is a String, including amounts, rates and counts, so callers must parse before doing any
 * arithmetic. The fields are read-only and have no defaults.
 */
package com.renrerex.pojo;

public class ProfileDetailsData {

    private String fName;

    private String lName;

    private String mobile;

    private String vehMake;

    private String vehicleType;

    private String seatCapacity;

    private String vehicleInsuranceNum;

    private String licPlateNum;

    private String vehicleInsuranceExp;

    private String avgRate;

    private String totRats;

    private String lastBilledAmt;

    private String todayAmt;

    private String email;

    private String totalAmt;

    private String monthAmt;

    private String weekAmt;

    private String pPic;

    /**
     * The getters keep the field's lowercase first letter after "get": getfName, getlName and
     * getpPic, not getFName.
     */
    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVehMake() {
        return vehMake;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getSeatCapacity() {
        return seatCapacity;
    }

    public String getVehicleInsuranceNum() {
        return vehicleInsuranceNum;
    }

    public String getLicPlateNum() {
        return licPlateNum;
    }

    public String getVehicleInsuranceExp() {
        return vehicleInsuranceExp;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotRats() {
        return totRats;
    }

    public String getLastBilledAmt() {
        return lastBilledAmt;
    }

    public String getTodayAmt() {
        return todayAmt;
    }

    public String getEmail() {
        return email;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public String getMonthAmt() {
        return monthAmt;
    }

    public String getWeekAmt() {
        return weekAmt;
    }

    public String getpPic() {
        return pPic;
    }

}
