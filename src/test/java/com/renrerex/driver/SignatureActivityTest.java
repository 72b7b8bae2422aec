/*
 * Tests SignatureActivity, where the driver enters the receiver's name and a signature to complete
 * a shipment. setUp signs a driver in, runs AsyncTask work inline, and sets the geocoded address
 * and last known coordinates that become the drop point. Each test opens the screen for one
 * shipment fetched as the app would, then draws with sign. complete slides the bar and waits for
 * the next activity. Assertions read the server's shipment record, the stored objects and the
 * local location log in SharedPrefMgr.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.renrerex.Backend;
import com.renrerex.home.MainActivity;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.LocLogs;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.SharedPrefMgr;
import com.renrerex.utility.VariableConstants;

import apra.master.driver.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.renrerex.driver.JobDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDetailActivityTest.DeviceGeocoder.class)
public class SignatureActivityTest {
    private Application app;
    private JSONObject driver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver = Backend.signedInDriver(app);
        // the drop address lookup finishes before the upload answers, as it does on a device
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        deviceAddress("Jl. Thamrin 2", "Jakarta");
        // These coordinates are the drop position. They become the second point of the uploaded
        // path and the pickup of the restarted log.
        VariableConstants.LATITUDE_LAST_UPDATED = -6.19;
        VariableConstants.LONGITUDE_LAST_UPDATED = 106.82;
        VariableConstants.isToPauseLocationLogs = false;
    }

    private SignatureActivity open(String bid, int shipment) throws Exception {
        AppointmentsPojo appointment = appointment(app, bid);
        Intent intent = new Intent(app, SignatureActivity.class).putExtra("appointmentsPojo", appointment)
                .putExtra("SHIPMENT_DETAIL", appointment.getShipment().get(shipment));
        return Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
    }

    private static void sign(SignatureActivity screen) {
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        // One down, two moves and an up event with rising times draw a stroke, so the pad is no
        // longer empty.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120, 70, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 120, 70, 0));
        assertFalse(pad.isEmpty());
    }

    private static JSONObject shipment(String bid, int i) throws JSONException {
        return serverBooking(bid).getJSONArray("shipments").getJSONObject(i);
    }

    /** Slides, then waits for the shipment's completion on the server and the screen's answer. */
    private static Intent complete(SignatureActivity screen, String bid, int i) throws Exception {
        // A completed shipment reads "22" on the server once the screen has started its next
        // activity.
        slide(screen.findViewById(R.id.myseek));
        Backend.idleUntil("the completion", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("22", shipment(bid, i).getString("status"));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The log JobDetailActivity starts at the pickup, with the distance MyService has added since. */
    private void log(String bid, double distance) {
        // Gson's fromJson reads the unquoted names and single-quoted string. The entry has its
        // pickup at -6.2, 106.8, a single path point and the given distance.
        new SharedPrefMgr(app).setLogLocations(new Gson().fromJson("{locLogsItem:[{bookingId:" + bid + ",pickupLat:-6.2,pickupLng:106.8,"
                + "pickupAdrs:'Jl. Sudirman 1, Jakarta',distance:" + distance + ",latLngs:[{latitude:-6.2,longitude:106.8}]}]}", LocLogs.class));
    }

    @Test
    public void signsUploadsAndCompletesTheShipment() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        pickedUp(app, bid);
        log(bid, 1234.5);
        SignatureActivity screen = open(bid, 0);
        // Name and phone are prefilled from the shipment.
        assertEquals("Rae", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        assertEquals("0813", ((EditText) screen.findViewById(R.id.et_phone)).getText().toString());
        sign(screen);

        Intent main = complete(screen, bid, 0);
        JSONObject delivery = shipment(bid, 0).getJSONObject("delivery");
        // The signature URL is the backend URL, a slash, then the key of an object stored as
        // image/jpeg.
        String key = delivery.getString("ent_signature_img").substring(Backend.URL.length() + 1);
        assertTrue(key.startsWith("mjek/Signature/mjek_"));
        // Slashes are unescaped because the JSON text may write them as \/.
        String objects = Backend.state().getJSONArray("objects").toString().replace("\\/", "/");
        assertTrue(objects.contains("{\"key\":\"" + key + "\",\"contentType\":\"image/jpeg\""));
        assertEquals("Rae", delivery.getString("ent_reciver_name"));
        // The distance and pickup latitude come from the seeded log, while the drop address comes
        // from the geocoder.
        assertEquals("1234.5", delivery.getString("ent_distance"));
        assertEquals("-6.2", delivery.getString("ent_pick_lat"));
        assertEquals("Jl. Thamrin 2, Jakarta", delivery.getString("ent_drop_add"));
        // The path holds the logged point followed by the drop point, whose latitude is -6.19.
        JSONArray path = new JSONArray(delivery.getString("ent_shipment_latlogs"));
        assertEquals(2, path.length());
        assertEquals(-6.19, path.getJSONObject(1).getDouble("latitude"), 1e-9);
        assertEquals("9", serverBooking(bid).getString("statCode"));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with NEW_TASK and CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        SessionManager session = new SessionManager(app);
        assertEquals(1, (int) session.getJobCompletionStatus());
        assertEquals("15000", session.getFare());
        // the booking's last shipment ends its location log
        SharedPrefMgr logs = new SharedPrefMgr(app);
        assertEquals(0, logs.getLocLogs().getLocLogsItem().size());
        assertEquals(bid, logs.getLastCompletedBId());
    }

    @Test
    public void completesWhenNoGeocoderFindsAnAddress() throws Exception {
        // Clearing the shared list leaves no address for any lookup in this test.
        DeviceGeocoder.found.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String bid = booking(driver, 2, "");
        // The booking is taken to "7" through JobDetailActivity, so the screen itself starts the
        // location log without an address. The remaining statuses are posted directly.
        JobDetailActivity job = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(app, JobDetailActivity.class).putExtra("APPOINTMENT_DETAIL", appointment(app, bid))).setup().get();
        SeekBar bar = job.findViewById(R.id.myseek);
        slide(bar);
        Backend.idleUntil("on the way", () -> "6".equals(statCode(bid)) && bar.getProgress() == 0);
        slide(bar);
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.idleUntil("arrived", () -> "7".equals(statCode(bid)) && !progress.isShowing());
        api(app, "updateApptStatus", "ent_response", "8", "ent_appnt_id", bid);
        api(app, "updateApptStatusForShipment", "ent_response", "21", "ent_appnt_id", bid, "ent_sub_id", "1");

        SignatureActivity screen = open(bid, 0);
        sign(screen);
        assertEquals(MainActivity.class.getName(), complete(screen, bid, 0).getComponent().getClassName());
    }

    @Test
    public void needsTheReceiverNameAndASignature() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        // Counts the stored objects so the test can show later that no signature was uploaded.
        int stored = Backend.state().getJSONArray("objects").length();
        SignatureActivity screen = open(bid, 0);
        SeekBar bar = screen.findViewById(R.id.myseek);
        EditText name = screen.findViewById(R.id.et_name);
        sign(screen);
        // The name is emptied after signing, so the name check is the one that fails.
        name.setText("");
        slide(bar);
        assertEquals(app.getString(R.string.shipment_name), ShadowToast.getTextOfLatestToast());

        name.setText("Rae");
        // Clearing the pad leaves the name valid, so the signature toast shows and the bar goes
        // back to 0.
        screen.findViewById(R.id.tvClear).performClick();
        slide(bar);
        assertEquals("Please add signature", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bar.getProgress());

        // After idling, the shipment status is still empty and no object was added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", shipment(bid, 0).getString("status"));
        assertEquals(stored, Backend.state().getJSONArray("objects").length());
    }

    @Test
    public void locationLogRules() throws Exception {
        // With no location log for this booking, the delivery falls back to the booking's pickup,
        // "Jl. Sudirman 1", and sends an empty path.
        String unlogged = Backend.booking(driver.getString("email"), null).getString("bid");
        SignatureActivity other = open(unlogged, 0);
        sign(other);
        complete(other, unlogged, 0);
        JSONObject delivery = shipment(unlogged, 0).getJSONObject("delivery");
        assertEquals("-6.2", delivery.getString("ent_pick_lat"));
        assertEquals("Jl. Sudirman 1", delivery.getString("ent_pickup_address"));
        assertEquals("", delivery.getString("ent_shipment_latlogs"));

        // Two shipments: completing the first restarts the log at the drop point with distance 0
        // and the geocoded address, and records no last completed bid.
        String longer = booking(driver, 2, "");
        log(longer, 500);
        SignatureActivity first = open(longer, 0);
        sign(first);
        complete(first, longer, 0);
        SharedPrefMgr logs = new SharedPrefMgr(app);
        assertEquals("[{\"bookingId\":\"" + longer + "\",\"pickupLat\":-6.19,\"pickupLng\":106.82,\"latLngs\":[{\"latitude\":-6.19,"
                + "\"longitude\":106.82}],\"distance\":0.0,\"pickupAdrs\":\"Jl. Thamrin 2, Jakarta\"}]", new Gson().toJson(logs.getLocLogs().getLocLogsItem()));
        assertNull(logs.getLastCompletedBId());

        SignatureActivity last = open(longer, 1);
        sign(last);
        complete(last, longer, 1);
        // Completing the last shipment empties the log and records the booking as the last
        // completed.
        assertEquals(0, logs.getLocLogs().getLocLogsItem().size());
        assertEquals(longer, logs.getLastCompletedBId());
    }
}
