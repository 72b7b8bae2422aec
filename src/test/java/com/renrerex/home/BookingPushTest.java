/*
 * Follows a booking the backend pushes over the app's socket to an on-duty driver and checks what
 * SessionManager keeps of it. The test puts the driver on duty, opens MainActivity, runs the
 * LocationService and MyService the app asked to start, and then waits until the backend sees the
 * driver's socket. A listener added after the app's own shows when each push has been handled. A
 * second push whose id is lower than the last one recorded must leave the stored booking alone.
 */
package com.renrerex.home;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.renrerex.Backend;
import com.renrerex.pojo.NewBookingData;
import com.renrerex.utility.ApplicationController;
import com.renrerex.utility.LocationService;
import com.renrerex.utility.MyService;
import com.renrerex.utility.SessionManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Its own class (own JVM): the app's socket and event manager are static and bound to the first app instance. */
@RunWith(RobolectricTestRunner.class)
public class BookingPushTest {
    private Application app;

    /** Runs a service the app asked to start, as the system would. */
    private void runStarted(Class<? extends Service> type) {
        // Takes the first recorded start intent for that class. get() throws if the app never
        // asked to start it.
        Intent intent = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(type.getName())).findFirst().get();
        // startCommand(0, 1) delivers the intent with no flags and a start id of 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void bookingPushedToOnDutyDriverIsStoredUnlessOlder() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject driver = Backend.signedInDriver(app);
        String email = driver.getString("email");
        SessionManager session = new SessionManager(app);
        // Status 3 puts the driver on duty on the server before MainActivity asks for the status.
        Backend.post("/app/services.php/updateMasterStatus", new JSONObject().put("ent_status", "3")
                .put("ent_sess_token", session.getSessionToken()).put("ent_dev_id", session.getDeviceId()));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls until the on-duty status makes the app request the location service.
        Backend.idleUntil("the on-duty status", () -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(LocationService.class.getName())));
        runStarted(LocationService.class);
        runStarted(MyService.class);
        Backend.idleUntil("the driver's socket", () -> Backend.stateRow("drivers", "email", email).optBoolean("socketConnected"));
        // Listeners run in the order they were added, so this one sees an event after the app's.
        AtomicReference<String> seen = new AtomicReference<>();
        ApplicationController.getSocketInstance().on("BookingStatus", args -> seen.set(((JSONObject) args[0]).optString("bid")));

        String bid = Backend.booking(email, null).getString("bid");
        Backend.idleUntil("the pushed booking", () -> bid.equals(seen.get()));
        assertEquals(bid, session.getLastRcvdOrderID());
        NewBookingData stored = session.getNewBookingData();
        assertEquals(bid, stored.getBid());
        assertEquals("c@example.com", stored.getEmail());
        assertEquals("Jl. Sudirman 1", stored.getAddr());

        // Records a last-received id 100 above the first booking's, so for example 1001 becomes
        // 1101. The next booking's id is expected below that, so the app has to treat that booking
        // as older.
        String newest = String.valueOf(Long.parseLong(bid) + 100);
        session.setLastRcvdOrderID(newest);
        String older = Backend.booking(email, null).getString("bid");
        Backend.idleUntil("the older booking", () -> older.equals(seen.get()));
        // The older push changes neither the last id nor the stored booking, which is still the
        // first one.
        assertEquals(newest, session.getLastRcvdOrderID());
        assertEquals(bid, session.getNewBookingData().getBid());
    }
}
