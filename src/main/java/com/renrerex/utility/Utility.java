/*
 * Static helpers used across the app. They cover logging, network checks, alerts, GMT timestamps,
 * device identity, the keyboard, blocking HTTP GETs, email checks and stream copying. Dates are
 * written and read in one fixed GMT format through gmtFormat, so getCurrentGmtTime and
 * determineIsLaterBooking stay consistent with each other. The network helpers block the caller,
 * and errors are logged or mapped to null or false instead of being thrown.
 */
package com.renrerex.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import apra.master.driver.R;

public class Utility {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void printLog(String ...msg) {
        OkHttpRequestMgr.printLog(msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so that case counts
        // as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void freeMemory() {
        System.gc();
    }

    public static void apiErrorResponseHandler(Activity activity, int errNum, String errMsg) {
        // Shows errMsg under the "oops" title, and passing false leaves the activity open after
        // OK. errNum is not used in what is shown.
        new MyAlertDialogs().adNotificationAlert(activity, activity.getString(R.string.oops), errMsg, false);
    }

    /**
     * A new formatter is made for each call because SimpleDateFormat keeps mutable state and is
     * not safe to share across threads. Locale.US keeps the digits ASCII whatever the device
     * language.
     */
    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String getCurrentGmtTime() {
        // Gives the current time in GMT, for example "2024-03-05 10:00:00".
        return gmtFormat().format(new Date());
    }

    public static ProgressDialog GetProcessDialog(Activity activity) {
        return new ProgressDialog(activity);
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // Newer Android versions refuse the device id to ordinary apps.
            printLog("getDeviceId: " + e);
        }
        // The Android ID is used whenever the telephony id is null or was refused with a
        // SecurityException.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * apptDt is a GMT "yyyy-MM-dd HH:mm:ss" time; false when it cannot be parsed.
     */
    public static boolean determineIsLaterBooking(String apptDt) {
        try {
            // "2999-11-20 10:00:00" is after now, so it returns true. A past time returns false.
            // Null, empty or malformed input makes parse throw, which is caught and returns false.
            return gmtFormat().parse(apptDt).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocking GET; returns the body, or null on failure or a non-2xx response.
     */
    public static String getStringRequest(String url) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            // On a non-2xx status the body is closed without being read so the connection is
            // released.
            response.body().close();
        } catch (Exception e) {
            printLog("getStringRequest " + url + " failed: " + e);
        }
        return null;
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Copies until read returns -1, in 8 KB chunks, writing only the count bytes actually read
     * each time. Neither stream is closed here; the caller closes both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
