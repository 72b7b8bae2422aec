/*
 * Robolectric tests for MyService's location logging, driven by fixes that Backend feeds in. Each
 * test puts LocLogsItem entries into SharedPrefMgr with seed, starts LocationService so that it
 * starts MyService, and then sends fixes 2 s apart with fix. The results are read back from
 * SharedPrefMgr and, for the published position, from the server's drivers table. Statics that
 * MyService and Driver_event_manager keep between runs are reset in setUp, and tearDown destroys
 * the service.
 */
package com.renrerex.utility;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.renrerex.Backend;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private Application app;
    private JSONObject driver;
    private ServiceController<MyService> service;
    /**
     * Fix timestamps in milliseconds, starting at 10 s and moving on 2 s per fix, so the first fix
     * is stamped 12,000.
     */
    private long time = 10_000;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
        // Logging is un-paused in setUp, because the pause flag is a static that a previous test
        // may have left set.
        VariableConstants.isToPauseLocationLogs = false;
        // MyService keeps its previous fix, and the event manager its first context, in statics.
        Backend.setStatic(MyService.class, "prevLat", 0.0);
        Backend.setStatic(MyService.class, "prevLng", 0.0);
        Backend.setStatic(Driver_event_manager.class, "myPubnub", null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Destroying the started service stops it from handling fixes meant for a later test.
            service.destroy();
        }
    }

    @Test
    public void logsTheBookingsDistanceAndPublishesTheLocation() throws Exception {
        seed(item("B1", -6.2, 106.8));
        startAsLocationServiceDoes();
        // a locale that writes a decimal comma must not stop the distance from being logged
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Moving 0.002 degrees of latitude near the equator is about 221 m, which is the 221.1
            // expected below within 1 m, and it produces one stored point.
            fix(-6.2, 106.8);
            fix(-6.202, 106.8);
        } finally {
            Locale.setDefault(locale);
        }

        LocLogsItem logged = new SharedPrefMgr(app).getLocLogs().getLocLogsItem().get(0);
        assertEquals(221.1, logged.getDistance(), 1);
        assertEquals(1, logged.getLatLngs().size());
        assertEquals(-6.2, logged.getPickupLat(), 1e-9);

        String id = driver.getString("driverid");
        Backend.idleUntil("the app's socket", () -> ApplicationController.getSocketInstance().connected());
        // The published position must reach the driver's row exactly, so the test waits until lat
        // equals the second fix.
        Backend.idleUntil("the published fix", () -> Backend.stateRow("drivers", "id", id).optDouble("lat") == -6.202);
    }

    @Test
    public void skipsShortStepsDropsTheCompletedBookingFillsPickupAndPauses() throws Exception {
        seed(item("B1", 0, 0), item("B9", -6.1, 106.7));
        // Marking B9 as completed is expected to remove it from the log once a step is logged.
        new SharedPrefMgr(app).setLastCompletedBId("B9");
        startAsLocationServiceDoes();
        fix(-6.2, 106.8);
        // A 0.0005-degree step of about 55 m is not logged, so both items remain and the earlier
        // fix stays the reference point.
        fix(-6.2005, 106.8);
        assertEquals(2, new SharedPrefMgr(app).getLocLogs().getLocLogsItem().size());

        fix(-6.2015, 106.8);
        LocLogs logs = new SharedPrefMgr(app).getLocLogs();
        assertEquals(1, logs.getLocLogsItem().size());
        LocLogsItem logged = logs.getLocLogsItem().get(0);
        assertEquals("B1", logged.getBookingId());
        // 165.9 m is the 0.0015-degree span from the first fix, which shows that the skipped step
        // did not move the reference point.
        assertEquals(165.9, logged.getDistance(), 1);
        // B1 was seeded with a 0,0 pickup, and it takes the position of the fix at which the
        // distance was logged.
        assertEquals(-6.2015, logged.getPickupLat(), 1e-9);
        assertEquals(106.8, logged.getPickupLng(), 1e-9);

        VariableConstants.isToPauseLocationLogs = true;
        fix(-6.21, 106.8);
        // While paused, a further 1 km move leaves the logged distance unchanged.
        assertEquals(logged.getDistance(), new SharedPrefMgr(app).getLocLogs().getLocLogsItem().get(0).getDistance(), 0);
    }

    private void startAsLocationServiceDoes() {
        // Clearing first means the next started service read back is the LocationService intent
        // just sent, not one left from setUp.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, LocationService.class));
        // LocationService is built from the intent the app actually started, and its start command
        // is what launches MyService.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The controller is kept so that tearDown can destroy the service.
        service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    private void fix(double lat, double lng) {
        time += 2000;
        Backend.fix(lat, lng, time);
    }

    /**
     * Builds a log item that holds only a booking id and a pickup position, with no distance yet.
     */
    private static LocLogsItem item(String bid, double lat, double lng) {
        LocLogsItem item = new LocLogsItem();
        item.setBookingId(bid);
        item.setPickupLat(lat);
        item.setPickupLng(lng);
        return item;
    }

    private void seed(LocLogsItem... items) {
        LocLogs logs = new LocLogs();
        logs.getLocLogsItem().addAll(java.util.Arrays.asList(items));
        // Stores the items as the saved log, so MyService starts from them on its first fix.
        new SharedPrefMgr(app).setLogLocations(logs);
    }
}
