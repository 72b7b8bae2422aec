/*
 * Tests the job detail screen and holds static helpers that the other driver tests import. api
 * posts form calls carrying the stored session token and device id. appointment fetches a booking
 * the way the app's list does, and pickedUp and booking create server state. serverBooking and
 * statCode read the server's record back. slide simulates lifting a finger off the seek bar at
 * full progress, which is how each status change is triggered. setUp signs a driver in and starts
 * the location service with a fix before each test opens JobDetailActivity for a fresh booking.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renrerex.Backend;
import com.renrerex.home.MainActivity;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.LocLogsItem;
import com.renrerex.pojo.MasterAppointmentListPojo;
import com.renrerex.pojo.MasterAppointmentPojo;
import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.utility.ApplicationController;
import com.renrerex.utility.MyService;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.SharedPrefMgr;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import apra.master.driver.R;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDetailActivityTest.DeviceGeocoder.class)
public class JobDetailActivityTest {
    private Application app;
    private JSONObject driver;

    // Robolectric's ShadowGeocoder answers per instance; the app makes a new Geocoder per lookup
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so any Geocoder instance the app creates returns this same list. Tests fill it
         * with deviceAddress, or clear it, before the screen looks an address up.
         */
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    /**
     * Replaces any earlier entry with one address of two lines. The slide test expects them joined
     * as "Jl. Sudirman 1, Jakarta" in the pickup log.
     */
    static void deviceAddress(String line0, String line1) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line0);
        a.setAddressLine(1, line1);
        DeviceGeocoder.found.clear();
        DeviceGeocoder.found.add(a);
    }

    /**
     * fields are read as name/value pairs, so an odd count throws at fields[i + 1]. For example,
     * ("ent_response", "6", "ent_appnt_id", bid) adds two fields after the token and device id.
     * The driver must already be signed in, since both values come from SessionManager. The call
     * blocks on the test thread and returns the raw response body.
     */
    static String api(Context c, String call, String... fields) throws Exception {
        SessionManager s = new SessionManager(c);
        FormEncodingBuilder f = new FormEncodingBuilder().add("ent_sess_token", s.getSessionToken()).add("ent_dev_id", s.getDeviceId());
        for (int i = 0; i < fields.length; i += 2) {
            f.add(fields[i], fields[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url(Backend.URL + "/app/services.php/" + call).post(f.build()).build())
                .execute().body().string();
    }

    /** The booking as HomeFragment gets it: getMasterAppointments parsed with Gson. */
    static AppointmentsPojo appointment(Context c, String bid) throws Exception {
        // Asks for the appointments of the date given by the first ten characters of
        // Utility.getCurrentGmtTime(), then scans every group for the requested bid.
        String body = api(c, "getMasterAppointments", "ent_appnt_dt", Utility.getCurrentGmtTime().substring(0, 10));
        for (MasterAppointmentListPojo l : new Gson().fromJson(body, MasterAppointmentPojo.class).getAppointments()) {
            for (AppointmentsPojo a : l.getAppt()) {
                if (a.getBid().equals(bid)) {
                    return a;
                }
            }
        }
        // Reached only when no group held the bid. The whole body goes into the failure message to
        // show what the server returned.
        throw new AssertionError("no booking " + bid + " in " + body);
    }

    static void pickedUp(Context c, String bid) throws Exception {
        // Posts the three codes in order, the same ones the slide test sees after each step. The
        // booking ends at "8" without driving the UI.
        for (String status : new String[] {"6", "7", "8"}) {
            api(c, "updateApptStatus", "ent_response", status, "ent_appnt_id", bid);
        }
    }

    /** A booking with no note, of n shipments named Rae0.., each with the given photo. */
    static String booking(JSONObject driver, int n, String photo) throws Exception {
        JSONArray shipments = new JSONArray();
        for (int i = 0; i < n; i++) {
            shipments.put(new JSONObject().put("name", "Rae" + i).put("mobile", "0813").put("address", "Jl. Thamrin " + i).put("photo", photo));
        }
        // The customer phone "0812" and the pickup at -6.2, 106.8 are what callAndNavigate later
        // expects from JobDetailActivity. Each shipment's mobile is "0813".
        return Backend.post("/admin/bookings", new JSONObject().put("driver", driver.getString("email"))
                .put("customer", new JSONObject().put("name", "Cy").put("email", "c@example.com").put("phone", "0812"))
                .put("pickup", new JSONObject().put("address", "Jl. Sudirman 1").put("lat", -6.2).put("lng", 106.8))
                .put("shipments", shipments)).getString("bid");
    }

    static JSONObject serverBooking(String bid) {
        return Backend.stateRow("bookings", "bid", bid);
    }

    static String statCode(String bid) {
        return serverBooking(bid).optString("statCode");
    }

    /**
     * setProgress alone does not reach onStopTrackingTouch. So the registered listener is called
     * directly with the bar at 100, as when a finger lifts off.
     */
    static void slide(SeekBar bar) {
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Call (CALL_PHONE granted) and navigation buttons, as both job screens have them. */
    static void callAndNavigate(Activity screen, String phone, String route) {
        // The call button opens a dialog titled with the number. Its positive button starts the
        // dial intent, and the main looper is idled first so anything the click posted has run.
        screen.findViewById(R.id.ivCallJobDtl).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone, shadowOf(call).getTitle().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());

        // The map button starts a VIEW intent whose query string holds the source and destination
        // coordinates.
        screen.findViewById(R.id.ivMap).performClick();
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?" + route, maps.getDataString());
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
        // These static flags are reset so that values left by an earlier test in the same run
        // don't change how the screens behave.
        VariableConstants.isFrmSignScreen = false;
        VariableConstants.isToPauseLocationLogs = false;
        // the on-duty location service records the last fix
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // The fix is given after the service is running, so the service is there to record it.
        Backend.fix(-6.21, 106.81, 1000);
    }

    private JobDetailActivity open(String bid) throws Exception {
        Intent intent = new Intent(app, JobDetailActivity.class).putExtra("APPOINTMENT_DETAIL", appointment(app, bid));
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    @Test
    public void anEmptyStatusAnswerAndAFailureAfterLeavingEndTheRequestCleanly() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        ActivityController<JobDetailActivity> screen = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(app, JobDetailActivity.class).putExtra("APPOINTMENT_DETAIL", appointment(app, bid))).setup();
        SeekBar bar = screen.get().findViewById(R.id.myseek);
        // While this server is up, the slide gets an empty status answer. The test waits for the
        // progress dialog to close and the bar to return to 0. The finally block stops the server
        // even if the wait fails.
        MockWebServer empty = Backend.emptyAnswers();
        try {
            slide(bar);
            Dialog progress = ShadowDialog.getLatestDialog();
            Backend.idleUntil("the empty answer", () -> !progress.isShowing() && bar.getProgress() == 0);
        } finally {
            empty.shutdown();
        }

        // This request fails once the driver has left the screen; its answer must not crash the app.
        slide(bar);
        // The activity is destroyed right after the slide, while its request is still pending.
        screen.pause().stop().destroy();
        // The sleep lets the request end on its background thread. Idling then runs its posted
        // result against the destroyed activity, and the test passes if nothing throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidesOnTheWayArrivedAndPickedUp() throws Exception {
        // This address becomes the pickup address in the location log written on the second slide.
        deviceAddress("Jl. Sudirman 1", "Jakarta");
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        JobDetailActivity job = open(bid);
        // The test waits for the socket so that the status messages checked at the end are sent
        // over it.
        Backend.idleUntil("the socket", () -> ApplicationController.getSocketInstance().connected());
        SeekBar bar = job.findViewById(R.id.myseek);
        TextView button = job.findViewById(R.id.tvAptStatusBtn);
        assertEquals(app.getString(R.string.on_the_way), button.getText().toString());

        slide(bar);
        // The first slide moves the server to "6" and resets the bar. The button then offers the
        // next step.
        Backend.idleUntil("on the way", () -> "6".equals(statCode(bid)) && bar.getProgress() == 0);
        assertEquals(app.getString(R.string.arrived), button.getText().toString());

        slide(bar);
        SharedPrefMgr logs = new SharedPrefMgr(app);
        // The second slide writes the local location log. Its pickup coordinates are the device
        // fix, and its address joins the geocoder's two lines.
        Backend.idleUntil("the location log", () -> logs.getLocLogs() != null);
        assertEquals("7", statCode(bid));
        assertEquals(app.getString(R.string.delivery_started), button.getText().toString());
        LocLogsItem log = logs.getLocLogs().getLocLogsItem().get(0);
        assertEquals(bid, log.getBookingId());
        assertEquals(-6.21, log.getPickupLat(), 1e-9);
        assertEquals(106.81, log.getPickupLng(), 1e-9);
        assertEquals("Jl. Sudirman 1, Jakarta", log.getPickupAdrs());

        slide(bar);
        // The third slide hides the status row once the booking reaches "8".
        Backend.idleUntil("picked up", () -> job.findViewById(R.id.rl_apt_status).getVisibility() == View.GONE);
        assertEquals("8", statCode(bid));
        // Each of the three codes must appear as an "a" value among the booking's messages, and
        // the first message's event is "ServerChannel".
        Backend.idleUntil("the status messages", () -> {
            String sent = serverBooking(bid).optJSONArray("messages").toString();
            return sent.contains("\"a\":\"6\"") && sent.contains("\"a\":\"7\"") && sent.contains("\"a\":\"8\"");
        });
        assertEquals("ServerChannel", serverBooking(bid).getJSONArray("messages").getJSONObject(0).getString("_event"));
    }

    @Test
    public void refusesToStartALaterBooking() throws Exception {
        // A pickup time one day ahead in UTC, in the date-time pattern the backend takes.
        String tomorrow = LocalDateTime.now(ZoneOffset.UTC).plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String bid = Backend.booking(driver.getString("email"), tomorrow).getString("bid");
        SeekBar bar = open(bid).findViewById(R.id.myseek);

        slide(bar);
        // Idling 500 ms lets delayed UI work run. Then the alert is shown, the bar is back at 0,
        // the status stays "2" and no message has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.laterBookingNotification), shadowOf(alert).getMessage().toString());
        assertEquals(0, bar.getProgress());
        assertEquals("2", statCode(bid));
        assertEquals(0, serverBooking(bid).getJSONArray("messages").length());
    }

    @Test
    public void cancelsTheJobThroughTheCancelDialog() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        JobDetailActivity job = open(bid);

        job.findViewById(R.id.llCancelBtn).performClick();
        // Choosing the vehicle-breakdown reason leaves the booking at status "5" with cancelType
        // "1", and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.vehicle_breakdown).performClick();
        Backend.idleUntil("the cancellation", () -> job.isFinishing());
        assertEquals("5", statCode(bid));
        assertEquals("1", serverBooking(bid).getString("cancelType"));

        // Confirming the follow-up alert starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsTheCustomerNavigatesAndShowsThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A one-shipment booking whose photo is served by the test backend.
        JobDetailActivity job = open(booking(driver, 1, Backend.URL + "/app/pics/parcel.jpg"));

        // The number is the customer's "0812", and the destination is the pickup at -6.2, 106.8.
        callAndNavigate(job, "0812", "saddr=-6.210000,106.810000&daddr=-6.200000,106.800000");

        LinearLayout rows = job.findViewById(R.id.llitemtext);
        // Tapping the row's image opens a plain Dialog, not an AlertDialog, that contains an
        // iv_image view.
        rows.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        assertFalse(photo instanceof AlertDialog);
        assertTrue(photo.findViewById(R.id.iv_image) != null);
    }

    @Test
    public void rowTapsOpenTheShipmentOnlyAfterPickup() throws Exception {
        // Before pickup, a row tap only shows the you_can_only alert and starts no activity.
        JobDetailActivity waiting = open(Backend.booking(driver.getString("email"), null).getString("bid"));
        ((LinearLayout) waiting.findViewById(R.id.llitemtext)).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.you_can_only), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(waiting).getNextStartedActivity());

        String bid = booking(driver, 2, "");
        pickedUp(app, bid);
        // Sub id "1" marks the first shipment, Rae0, with "21". A tap on that row opens
        // SignatureActivity, and a tap on the untouched Rae1 row opens JobArrivedAtDlvLocAct.
        api(app, "updateApptStatusForShipment", "ent_response", "21", "ent_appnt_id", bid, "ent_sub_id", "1");
        JobDetailActivity picked = open(bid);
        LinearLayout rows = picked.findViewById(R.id.llitemtext);
        rows.getChildAt(0).performClick();
        Intent dropped = shadowOf(picked).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), dropped.getComponent().getClassName());
        assertEquals("Rae0", ((ShipmentPojo) dropped.getSerializableExtra("SHIPMENT_DETAIL")).getName());
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(picked).getNextStartedActivity();
        assertEquals(JobArrivedAtDlvLocAct.class.getName(), next.getComponent().getClassName());
        assertEquals("Rae1", ((ShipmentPojo) next.getSerializableExtra("SHIPMENT_DETAIL")).getName());
    }
}
