/*
 * Exercises HomeFragment inside MainActivity against the Backend server with a signed-in driver.
 * It covers the bookings list and its map markers, pruning of location logs, the on-duty and
 * off-duty buttons, and the error alerts. The list holds one extra row at position 0 that is not a
 * booking. One booking therefore gives a count of 2 and none gives 1, and tapping row 0 opens
 * nothing. Tests wait on Backend.idleUntil for the asynchronous answers before they assert.
 */
package com.renrerex.home;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.renrerex.Backend;
import com.renrerex.driver.JobDetailActivity;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;
import com.renrerex.utility.SharedPrefMgr;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.renrerex.utility.VariableConstants;
import com.renrerex.utility.LocationService;
import com.renrerex.utility.SessionManager;

import apra.master.driver.R;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private JSONObject driver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Granting location permissions up front lets the location code run without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Leaves a driver logged in on this app and returns that driver's backend row, which the
        // tests use for its email.
        driver = Backend.signedInDriver(app);
    }

    @Test
    public void listsTodaysBookingsWithMarkersAndOpensOne() throws Exception {
        // The booking is created before the activity opens, so the first bookings request already
        // finds it. Here null stands for today, in contrast to the explicit 2099 date used in the
        // next test.
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.request_listview);
        Backend.idleUntil("the bookings", () -> list.getAdapter().getCount() == 2);
        // Position 1 holds the booking, after the non-booking row at 0.
        AppointmentsPojo row = (AppointmentsPojo) list.getItemAtPosition(1);
        assertEquals(bid, row.getBid());
        // Feeds a location fix, then checks that the latitude reached VariableConstants, with zero
        // tolerance.
        Backend.fix(-6.25, 106.9, 1000);
        assertEquals(-6.25, VariableConstants.LATITUDE_LAST_UPDATED, 0);

        SupportMapFragment map = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.mapHomeFragHeader);
        final GoogleMap[] google = new GoogleMap[1];
        // The one-element array carries the map out of the callback lambda.
        map.getMapAsync(m -> google[0] = m);
        // The markers go on at the map's next layout pass; a device's map view brings one by itself.
        map.getView().requestLayout();
        Backend.idleUntil("the markers", () -> google[0].getMarkers().size() == 2);

        tap(list, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(list, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen receives the tapped row's booking as the serializable
        // APPOINTMENT_DETAIL extra.
        assertEquals(bid, ((AppointmentsPojo) opened.getSerializableExtra("APPOINTMENT_DETAIL")).getBid());
    }

    @Test
    public void bookingsOfTwoDaysKeepTheirLocationLogsAndAnOldOneGoes() throws Exception {
        String email = driver.getString("email");
        String today = Backend.booking(email, null).getString("bid");
        // A second booking on a fixed future date, so the list spans two days.
        String later = Backend.booking(email, "2099-01-02 10:00:00").getString("bid");
        LocLogs logs = new LocLogs();
        // Adds logs for both real bookings, plus one for booking id 1, which is not among the
        // listed bookings.
        for (String bid : new String[] {today, later, "1"}) {
            LocLogsItem item = new LocLogsItem();
            item.setBookingId(bid);
            logs.getLocLogsItem().add(item);
        }
        SharedPrefMgr prefs = new SharedPrefMgr(app);
        // The logs are saved before MainActivity starts, so loading the bookings acts on these
        // three.
        prefs.setLogLocations(logs);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.request_listview);
        // Three rows: the extra row plus both days' bookings.
        Backend.idleUntil("both days' bookings", () -> list.getAdapter().getCount() == 3);
        // Only the logs of listed bookings remain, in their original order, so the log for id 1
        // was dropped.
        assertEquals(Arrays.asList(today, later), prefs.getLocLogs().getLocLogsItem().stream()
                .map(LocLogsItem::getBookingId).collect(Collectors.toList()));
    }

    /** Touches a row of the list as a finger does, down then up at its middle. */
    private static void tap(ListView list, int row) {
        // Coordinates are in the list's space: x is the middle of the row and y is its top plus
        // half its height. For example, a top of 100 and a height of 60 give y = 130.
        View child = list.getChildAt(row);
        float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, which makes a short press. Idling the looper for a
        // second then runs the click that the list posts.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static boolean isLocationService(Intent intent) {
        // Checks for null first because getNextStoppedService returns null when no stop is left.
        return intent != null && intent.getComponent().getClassName().equals(LocationService.class.getName());
    }

    @Test
    public void dutyButtonsSendTheStatusAndRunTheLocationService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Button onDuty = main.findViewById(R.id.tvAvailableText);
        final Button offDuty = main.findViewById(R.id.tvnotAvailableText);
        // Sign-in left the driver on duty, so the on button becomes selected once the server's
        // status arrives.
        Backend.idleUntil("the on-duty status sign-in gave", onDuty::isSelected);
        assertFalse(offDuty.isSelected());

        offDuty.performClick();
        Backend.idleUntil("off duty", offDuty::isSelected);
        // Off duty is stored on the server as status 4, and the location service is stopped.
        assertEquals("4", Backend.stateRow("drivers", "email", driver.getString("email")).getString("status"));
        assertFalse(onDuty.isSelected());
        assertTrue(isLocationService(shadowOf(app).getNextStoppedService()));

        // Clearing the recorded starts means the check below sees only a start caused by the
        // on-duty tap.
        shadowOf(app).clearStartedServices();
        onDuty.performClick();
        Backend.idleUntil("on duty", onDuty::isSelected);
        // On duty is stored as status 3.
        assertEquals("3", Backend.stateRow("drivers", "email", driver.getString("email")).getString("status"));
        assertFalse(offDuty.isSelected());
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(HomeFragmentTest::isLocationService));
    }

    @Test
    public void noBookingListsNothingAndAppliesTheServersOffDutyStatus() throws Exception {
        SessionManager session = new SessionManager(app);
        // Status 4 is set on the server first, so the home screen has to apply off duty from the
        // server's answer.
        Backend.post("/app/services.php/updateMasterStatus", new JSONObject().put("ent_status", "4")
                .put("ent_sess_token", session.getSessionToken()).put("ent_dev_id", session.getDeviceId()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Button offDuty = main.findViewById(R.id.tvnotAvailableText);
        Backend.idleUntil("the server's off-duty status", offDuty::isSelected);
        assertFalse(((Button) main.findViewById(R.id.tvAvailableText)).isSelected());
        // A count of 1 is the extra row alone, since the driver has no booking.
        assertEquals(1, ((ListView) main.findViewById(R.id.request_listview)).getAdapter().getCount());
        assertTrue(isLocationService(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void noNetworkAndARejectedSessionShowAlerts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removes the active network, after saving it so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.noNetwork), shadowOf(alert).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The server does not know this token, and its session-expired message is shown in an oops
        // alert.
        new SessionManager(app).setSessionToken("unknown-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idleUntil("the server's message", () -> "Session expired, please log in again"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(app.getString(R.string.oops), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // An empty answer to the bookings request closes the progress dialog as a failed one does.
        MockWebServer empty = Backend.emptyAnswers();
        // Shutting the empty-answer server down in finally stops it even when the wait fails.
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            Backend.idleUntil("the empty answer", () -> !progress.isShowing());
        } finally {
            empty.shutdown();
        }
    }
}
