package com.renrerex.pojo;

import java.util.ArrayList;

public class MasterAppointmentPojo {

    private String errFlag;

    private String errNum;

    private String errMsg;

    private ArrayList<MasterAppointmentListPojo> appointments;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<MasterAppointmentListPojo> getAppointments() {
        return appointments;
    }

}
