/*
 * Tests MainActivity with a signed-in driver: the drawer's screens and logout, reconnecting the
 * app's socket after its task is removed, the fare popup after a completed job, and the
 * customer-cancel push. setUp starts Backend, clears the static logout flag, signs the driver in
 * and keeps a SessionManager that the tests both preset and read back. call posts to the app's
 * services route with the same session token and device id the app sends.
 */
package com.renrerex.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.renrerex.Backend;
import com.renrerex.driver.SignInActivity;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.ApplicationController;
import com.renrerex.utility.Driver_event_manager;
import com.renrerex.utility.ForeGroundService;
import com.renrerex.utility.LocationService;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Socket_disconnect_manager;
import com.renrerex.utility.VariableConstants;

import apra.master.driver.R;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private JSONObject driver;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // isLogout is static and the drawer test sets it to true, so it is reset before each test.
        VariableConstants.isLogout = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
        session = new SessionManager(app);
    }

    private JSONObject call(String service, JSONObject fields) throws Exception {
        // put returns the same JSONObject, so the caller's fields gain the token and device id
        // before the post.
        return Backend.post("/app/services.php/" + service, fields.put("ent_sess_token", session.getSessionToken())
                .put("ent_dev_id", session.getDeviceId()));
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerShowsEachScreenAndLogoutReturnsToSignIn() throws Exception {
        // Sign-in put the driver on duty, so the only stop of the location service is the logout's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent foreground = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> component(i).equals(ForeGroundService.class.getName())).findFirst().get();
        // Opening the screen starts the foreground service with its start action and marks the app
        // as live.
        assertEquals(AppConstants.ACTION.STARTFOREGROUND_ACTION, foreground.getAction());
        assertTrue(session.getIsAppLive());

        ListView drawer = main.findViewById(R.id.lvDrawer);
        Class<?>[] screens = {HomeFragment.class, ProfileFragment.class, ShareFragment.class, AboutFragment.class};
        // Visits Profile, Share and About, then Home at position 0. The array index matches the
        // drawer position, so screens[position] is the fragment expected there.
        for (int position : new int[]{1, 2, 3, 0}) {
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            // Runs the fragment transaction the click posted before the fragment is looked up.
            ShadowLooper.idleMainLooper();
            assertEquals(screens[position], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }

        // Each Home shown asks the server for the duty status and starts the location service.
        Backend.idleUntil("home's duty status", () -> shadowOf(app).getAllStartedServices().stream()
                .filter(i -> component(i).equals(LocationService.class.getName())).count() == 2);
        // Position 4 is the logout entry.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        ShadowLooper.idleMainLooper();
        assertTrue(VariableConstants.isLogout);
        assertFalse(session.getIsDriverLoggedIn());
        assertEquals(LocationService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last recorded start is the foreground service, carrying its stop action.
        Intent stop = started.get(started.size() - 1);
        assertEquals(ForeGroundService.class.getName(), component(stop));
        assertEquals(AppConstants.ACTION.STOPFOREGROUND_ACTION, stop.getAction());
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), component(signIn));
        assertTrue(main.isFinishing());

        // Starting SignInActivity with the intent that logout sent shows the fields filled with
        // the driver's email and the password secret.
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        assertEquals(driver.getString("email"), ((EditText) screen.findViewById(R.id.etEmailSignIn)).getText().toString());
        assertEquals("secret", ((EditText) screen.findViewById(R.id.etPswdSignIn)).getText().toString());
    }

    @Test
    public void reopenedAfterItsTaskWasRemovedItConnectsTheSocketAgain() throws Exception {
        Backend.idleUntil("the app's socket", () -> ApplicationController.getSocketInstance().connected());
        // Calling onTaskRemoved on the disconnect manager closes the app's shared socket.
        Robolectric.buildService(Socket_disconnect_manager.class).create().get().onTaskRemoved(new Intent());
        Backend.idleUntil("the socket to close", () -> !ApplicationController.getSocketInstance().connected());

        // A new MainActivity connects the socket again.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idleUntil("the socket again", () -> ApplicationController.getSocketInstance().connected());
        // Marks the driver as on a job and clears the static myPubnub field before publishLocation
        // runs. The wait then requires the backend to see the driver's socket.
        session.setIsDriverOnJob(true);
        Backend.setStatic(Driver_event_manager.class, "myPubnub", null);
        Driver_event_manager.getInstance(app).publishLocation();
        String email = driver.getString("email");
        Backend.idleUntil("the driver's socket", () -> Backend.stateRow("drivers", "email", email).optBoolean("socketConnected"));
    }

    @Test
    public void completedDeliveryShowsTheFareUntilOk() {
        // A completion status of 1, with fare, booking id and sub id preset, makes the activity
        // open the fare popup when it starts.
        session.setJobCompletionStatus(1);
        session.setFare("15000");
        session.setBid("1001");
        session.setSubId("2");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The fare 15000 is shown as Rp15.000,00: the rupiah sign, a dot between thousands and two
        // decimals after a comma.
        assertEquals("Rp15.000,00", ((TextView) popup.findViewById(R.id.tv_currency)).getText().toString());
        assertEquals("1001", ((TextView) popup.findViewById(R.id.tv_booking_id)).getText().toString());
        assertEquals("2", ((TextView) popup.findViewById(R.id.tv_sub_booking_id)).getText().toString());

        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
        // Ok closes the popup and resets the completion status to 0.
        assertEquals(0, (int) session.getJobCompletionStatus());
    }

    @Test
    public void customerCancelPushShowsItsMessageAndOkReloads() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.request_listview);
        // A count of 2 is the extra row plus the booking.
        Backend.idleUntil("the booking", () -> list.getAdapter().getCount() == 2);
        // Cancels the booking on the server, so the reload after the alert finds no booking.
        call("abortJourney", new JSONObject().put("ent_appnt_id", bid));

        Intent push = new Intent("com.embed.anddroidpush.push.cancel").putExtra("payload", "Cancelled by customer");
        // Keeps the latest alert so the test can show that a push with action 3 opens none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        app.sendBroadcast(new Intent(push).putExtra("action", "3"));
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // A push with action 10 shows its payload text as the alert message.
        app.sendBroadcast(new Intent(push).putExtra("action", "10"));
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancelled by customer", shadowOf(alert).getMessage().toString());
        // The negative button reloads the list, which falls back to the extra row alone.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.idleUntil("the reloaded list", () -> list.getAdapter().getCount() == 1);
    }
}
