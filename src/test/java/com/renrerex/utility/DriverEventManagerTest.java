/*
 * One Robolectric test of Driver_event_manager publishing on the app's socket, with each message
 * read back from Backend's recorded state. It signs in a driver, creates a booking, waits for the
 * socket to connect, then publishes two order statuses, an acceptance and a cancel. The cancel is
 * published last, and the test waits for it to appear before reading the per-booking messages. The
 * helpers state and find turn the server state into JSON arrays and pick a message by event and by
 * its "a" code.
 */
package com.renrerex.utility;

import android.app.Application;

import com.renrerex.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DriverEventManagerTest {

    @Test
    public void publishesOrderStatusAcceptanceAndCancelOnTheSocket() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject driver = Backend.signedInDriver(app);
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        // Publishing before the socket is connected could lose messages, so the test waits for the
        // connection first.
        Backend.idleUntil("the app's socket", () -> ApplicationController.getSocketInstance().connected());

        Driver_event_manager events = Driver_event_manager.getInstance(app);
        // The two status calls differ only in the second argument: "1" is expected to come back as
        // subid on the "6" message, while an empty value leaves subid out of the "7" message.
        events.publishOrderStatus(bid, "1", "passenger_" + bid, "2024-03-05 10:00:00", "6");
        events.publishOrderStatus(bid, "", "passenger_" + bid, "2024-03-05 10:00:00", "7");
        events.publishNewOrderAccepted(bid, "2024-03-05 10:00:00");
        events.publishAptCanceled(bid, "passenger_" + bid, "Customer asked");

        // The cancel, published last, is taken as the sign that the earlier messages have arrived
        // as well.
        Backend.idleUntil("the cancel", () -> find(state("messages"), "passenger_" + bid, "5") != null);
        JSONArray kept = null;
        JSONArray bookings = state("bookings");
        // The booking's own message list is found by matching bid, and kept stays null if no
        // booking matches, in which case the next find throws.
        for (int i = 0; i < bookings.length(); i++) {
            if (bid.equals(bookings.getJSONObject(i).getString("bid"))) {
                kept = bookings.getJSONObject(i).getJSONArray("messages");
            }
        }
        assertEquals("1", find(kept, "ServerChannel", "6").getString("subid"));
        assertFalse(find(kept, "ServerChannel", "7").has("subid"));
        assertEquals(bid, find(kept, "AcceptNewOrder", "11").getString("bid"));
        JSONObject cancel = find(state("messages"), "passenger_" + bid, "5");
        assertEquals("Customer asked", cancel.getString("r"));
        // The cancel carries the reason in "r" and the driver's id in "pid".
        assertEquals(driver.getString("driverid"), cancel.getString("pid"));
    }

    /**
     * Turns checked exceptions into AssertionError, so the helper can be used inside the lambdas
     * passed to idleUntil.
     */
    private static JSONArray state(String key) {
        try {
            return Backend.state().getJSONArray(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // The order-status messages, not the copy for the dispatcher view (which carries Fname).
    private static JSONObject find(JSONArray messages, String event, String a) {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            // optJSONObject and optString return null or "" instead of throwing, so array entries
            // that are not objects, or that lack a field, are simply skipped.
            if (m != null && event.equals(m.optString("_event")) && a.equals(m.optString("a")) && !m.has("Fname")) {
                return m;
            }
        }
        return null;
    }
}
