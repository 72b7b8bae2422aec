/*
 * Appointments answer: the error fields plus a list of MasterAppointmentListPojo, each holding its
 * own list.
 */
package com.renrerex.pojo;

import java.util.ArrayList;

public class MasterAppointmentPojo extends ResponsePojo {

    private ArrayList<MasterAppointmentListPojo> appointments;

    public ArrayList<MasterAppointmentListPojo> getAppointments() {
        return appointments;
    }

}
