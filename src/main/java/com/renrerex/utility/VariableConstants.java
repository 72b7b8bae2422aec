/*
 * Holds app-wide settings in static fields: fixed strings and server addresses, plus mutable flags
 * and coordinates that classes share within one process.
 */
package com.renrerex.utility;

public class VariableConstants {

    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * The trailing space lets an amount be appended directly, e.g. "Rp " + "15000" gives "Rp
     * 15000".
     */
    public static final String CURRENCY_SYMBOL = "Rp ";
    public static final String SENDER_ID_FOR_PUSH ="YOUR_SENDER_ID";

    /**
     * These are not final; any class can change them, and they reset to their start values when
     * the process restarts.
     */
    public static boolean gotNewBooking = false;
    public static boolean isScreenLocked = false;
    public static boolean isFrmSignScreen = false;
    public static boolean isToPauseLocationLogs = false;
    public static boolean isLogout = false;
    public static String PUB_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    public static String SUB_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

    /**
     * Stays at 0 until some code stores a position.
     */
    public static double LATITUDE_LAST_UPDATED = 0;
    public static double LONGITUDE_LAST_UPDATED = 0;
    public static boolean isPopUp_open = false;
    /**
     * Server addresses, each read once from a Java system property so a run can point the app at
     * another machine; the defaults are the production servers.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "https://203.0.113.10");
    public static final String API_SERVER_URL = System.getProperty("api.server.url", "https://203.0.113.11");
    public static final String SOCKET_URL = System.getProperty("socket.url", "https://203.0.113.10:9999");
    public static final String AWS_URL = System.getProperty("aws.url", "https://s3-ap-southeast-1.amazonaws.com/");
    public static final String BUCKET_NAME = "mjek";
    public static final String PARENT_FOLDER = "Driver";
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    /**
     * SessionManager uses this name for its file; SharedPrefMgr uses its own file, so clearing one
     * leaves the other intact.
     */
    public static final String PREF_NAME = "MJekSharedPref";
}
