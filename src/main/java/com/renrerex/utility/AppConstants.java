/*
 * Enum pairing named constants with string codes, some of which Driver_event_manager places in the
 * "a" field of outgoing messages, plus nested interfaces holding the intent action strings and
 * notification id used by ForeGroundService. Codes are not unique: getDeviceType and
 * getAptStatus_Accepted both carry "2".
 */
package com.renrerex.utility;

public enum AppConstants {

    getDeviceType("2"),getUserType("1"),

    getOnTheJob("3"),
    getOffTheJob("4"),

    getAptStatus_Accepted("2"),
    getAptStatus_Rejected("3"),
    getAptStatus_Canceled("5"),
    getAptStatus_OnTheWay("6"),
    getAptStatus_ReachedStore("7"),
    getAptStatus_Picked("8"),
    getAptStatus_Dropped("21"),
    getAptStatus_Completed("22");



    /**
     * value is public and not final, so an assignment anywhere changes the code that every later
     * reader of that constant sees.
     */
    public String value;

    AppConstants(String i) {
        this.value = i;
    }

    public interface ACTION {
        String MAIN_ACTION = "com.iserve.foregroundservice.action.main";
        String STARTFOREGROUND_ACTION = "com.iserve.foregroundservice.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.iserve.foregroundservice.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * ForeGroundService passes this id to startForeground, which requires a non-zero id.
         */
        int FOREGROUND_SERVICE = 108;
    }
}
