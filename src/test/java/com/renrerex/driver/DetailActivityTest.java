/*
 * Checks what DetailActivity shows for a shipment when it is opened the way the app opens it.
 * Before each test, Backend is started if needed and a fresh driver is signed in with a unique
 * email. detailOf then builds the shipment screen for a booking and clicks its detail button. It
 * starts DetailActivity with the exact Intent the app produced.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renrerex.Backend;
import com.renrerex.pojo.AppointmentsPojo;

import apra.master.driver.R;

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
public class DetailActivityTest {
    private Application app;
    private JSONObject driver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any activity is built in these tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
    }

    /** DetailActivity as the shipment screen's detail button opens it. */
    private Activity detailOf(String bid) throws Exception {
        AppointmentsPojo appointment = appointment(app, bid);
        Intent intent = new Intent(app, JobArrivedAtDlvLocAct.class).putExtra("appointmentsPojo", appointment)
                .putExtra("SHIPMENT_DETAIL", appointment.getShipment().get(0));
        JobArrivedAtDlvLocAct shipment = Robolectric.buildActivity(JobArrivedAtDlvLocAct.class, intent).setup().get();
        shipment.findViewById(R.id.llDetailBtn).performClick();
        Intent detail = shadowOf(shipment).getNextStartedActivity();
        // This fails if the detail button starts some other activity. If it starts none, detail is
        // null and the call throws.
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheShipmentAndTheBookingNote() throws Exception {
        Activity detail = detailOf(Backend.booking(driver.getString("email"), null).getString("bid"));
        assertEquals("Rae", text(detail, R.id.tvName));
        // The flat number "7B" comes first, followed by the street address from the booking's
        // shipment.
        assertEquals("7B Jl. Thamrin 2", text(detail, R.id.tvAddress));
        assertEquals("0813", text(detail, R.id.tvPhone));
        assertEquals(app.getString(R.string.weight) + " : 1", text(detail, R.id.tvWeight));
        assertEquals(app.getString(R.string.quantity) + " : 2", text(detail, R.id.tvQuantity));
        assertEquals("Ring twice", text(detail, R.id.tvNote));
    }

    @Test
    public void aBookingWithoutANoteSaysSo() throws Exception {
        // The booking comes from the statically imported JobDetailActivityTest helpers. Its note
        // is expected to be replaced by the no_note text, and its address shows no flat number.
        Activity detail = detailOf(booking(driver, 1, ""));
        assertEquals(app.getString(R.string.no_note), text(detail, R.id.tvNote));
        assertEquals("Jl. Thamrin 0", text(detail, R.id.tvAddress));
    }
}
