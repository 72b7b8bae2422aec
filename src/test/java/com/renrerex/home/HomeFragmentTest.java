package com.renrerex.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.renrerex.Backend;
import com.renrerex.driver.JobDetailActivity;
import com.renrerex.pojo.AppointmentsPojo;

import apra.master.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private JSONObject driver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
    }

    @Test
    public void listsTodaysBookingsWithMarkersAndOpensOne() throws Exception {
        String bid = Backend.booking(driver.getString("email"), null).getString("bid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.request_listview);
        Backend.idleUntil("the bookings", () -> list.getAdapter().getCount() == 2);
        AppointmentsPojo row = (AppointmentsPojo) list.getItemAtPosition(1);
        assertEquals(bid, row.getBid());

        SupportMapFragment map = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.mapHomeFragHeader);
        final GoogleMap[] google = new GoogleMap[1];
        map.getMapAsync(m -> google[0] = m);
        // The markers go on at the map's next layout pass; a device's map view brings one by itself.
        map.getView().requestLayout();
        Backend.idleUntil("the markers", () -> google[0].getMarkers().size() == 2);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bid, ((AppointmentsPojo) opened.getSerializableExtra("APPOINTMENT_DETAIL")).getBid());
    }
}
