/*
 * Robolectric test of the screen a driver sees on arriving at a delivery point, run against the
 * test backend. setUp signs a driver in, creates a booking and moves it through the pickup
 * statuses. It then opens JobArrivedAtDlvLocAct with the appointment and its first shipment under
 * the same extra keys the signature screen later receives. The first test checks the map markers,
 * slides the bar and follows the shipment into SignatureActivity. The second test reuses the
 * shared call-and-navigate check from JobDetailActivityTest.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrerex.Backend;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.utility.ApplicationController;

import apra.master.driver.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renrerex.driver.JobDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobArrivedAtDlvLocActTest {
    private Application app;
    private String bid;
    private JobArrivedAtDlvLocAct screen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, because setup() runs the
        // activity's lifecycle through resume straight away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        JSONObject driver = Backend.signedInDriver(app);
        bid = Backend.booking(driver.getString("email"), null).getString("bid");
        // The pickup statuses are posted before the appointment is fetched, so the pojo handed to
        // the screen already carries the picked-up state rather than the freshly created one.
        pickedUp(app, bid);
        AppointmentsPojo appointment = appointment(app, bid);
        Intent intent = new Intent(app, JobArrivedAtDlvLocAct.class).putExtra("appointmentsPojo", appointment)
                .putExtra("SHIPMENT_DETAIL", appointment.getShipment().get(0));
        screen = Robolectric.buildActivity(JobArrivedAtDlvLocAct.class, intent).setup().get();
        // The first marker the test expects sits exactly at this fix, -6.21, 106.81.
        Backend.fix(-6.21, 106.81, 1000);
    }

    @Test
    public void dropsTheShipmentAndOpensTheSignature() throws Exception {
        // getMapAsync delivers the map through a callback, so a one-element array lets the lambda
        // store it. map[0] is read on the next line, so the callback must have run by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        assertEquals(new LatLng(-6.21, 106.81), markers.get(0).getPosition());
        assertEquals(app.getString(R.string.secondpoint), markers.get(1).getTitle());
        assertEquals(new LatLng(-6.19, 106.82), markers.get(1).getPosition());
        // The slide waits for the socket, because the test later expects a socket message carrying
        // "a":"21" in the booking's messages.
        Backend.idleUntil("the socket", () -> ApplicationController.getSocketInstance().connected());

        slide(screen.findViewById(R.id.myseek));
        Backend.idleUntil("the signature screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // The slide leaves the first shipment at status "21" on the server, and the same code
        // travels to the signature screen in the SHIPMENT_DETAIL extra.
        assertEquals("21", serverBooking(bid).getJSONArray("shipments").getJSONObject(0).getString("status"));
        Intent signature = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals(bid, ((AppointmentsPojo) signature.getSerializableExtra("appointmentsPojo")).getBid());
        assertEquals("21", ((ShipmentPojo) signature.getSerializableExtra("SHIPMENT_DETAIL")).getStausLocal4Flow());
        assertTrue(screen.isFinishing());
        Backend.idleUntil("the dropped message", () -> serverBooking(bid).optJSONArray("messages").toString().contains("\"a\":\"21\""));
    }

    @Test
    public void callsTheReceiverAndNavigatesToTheShipment() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // "0813" is the shipment's mobile number. The route runs from the device fix to the
        // shipment at -6.19, 106.82, formatted with six decimals.
        callAndNavigate(screen, "0813", "saddr=-6.210000,106.810000&daddr=-6.190000,106.820000");
    }
}
