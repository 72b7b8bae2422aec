/*
 * Wraps one appointment list under appt, which is null if never set.
 */
package com.renrerex.pojo;

import java.util.ArrayList;

public class MasterAppointmentListPojo {

    private ArrayList<AppointmentsPojo> appt;

    public ArrayList<AppointmentsPojo> getAppt() {
        return appt;
    }

}
