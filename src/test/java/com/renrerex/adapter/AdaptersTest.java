/*
 * Checks the list adapters' rows against Gson-parsed data, calling getView directly outside any
 * activity. MyBookingsLVA, JobDtlLVA, HomeAdapter and MainActDrawerAdapter each get their own
 * test. The rows come from JSON templates written with single quotes, which parse swaps for double
 * quotes before Gson reads them. The text and text-colour helpers then read fields from each
 * returned row view by id.
 */
package com.renrerex.adapter;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.ShipmentPojo;

import apra.master.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Template for one shipment. The first %s is the shipment status. The second %s is inserted
     * after fare, so extra fields such as parentBookingData must start with a comma.
     */
    private static final String SHIPMENT = "{'subid':'1','name':'Rae','mobile':'0813','email':'r@example.com','address':'Jl. Thamrin 2',"
            + "'flat_number':'7B','location':{'lat':-6.19,'log':106.82},'weight':'1','quantity':'2','photo':'','status':'%s','fare':'15000'%s}";
    private Application app;
    private ListView parent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A ListView gives getView a real parent to inflate rows against.
        parent = new ListView(app);
    }

    @Test
    public void myBookingsRowsShowTheStatusOfBookingAndShipment() {
        // Each case is {parent booking status code, shipment status, expected label}. For parent
        // code 8 the shipment status decides the label: 21 gives Dropped, 22 gives Job completed,
        // and empty gives Delivery started.
        String[][] cases = {{"2", "", "Accepted"}, {"6", "", "On the way"}, {"7", "", "Arrived"},
                {"8", "21", "Dropped"}, {"8", "22", "Job completed"}, {"8", "", "Delivery started"}};
        StringBuilder json = new StringBuilder("[");
        for (String[] c : cases) {
            String parentData = ",'parentBookingData':{'bIdParentData':'1001','fnameParentData':'Cy','addrLineParetnData':'Jl. Sudirman 1',"
                    + "'aptTimeparentData':'10:00','statCodeParent':'" + c[0] + "','apptDtParentData':'2024-03-05 10:00:00'}";
            // A comma is added only after the opening bracket is no longer the last thing written,
            // so the array gets no leading comma.
            json.append(json.length() > 1 ? "," : "").append(String.format(SHIPMENT, c[1], parentData));
        }
        ArrayList<ShipmentPojo> rows = parse(json + "]", new TypeToken<ArrayList<ShipmentPojo>>() {});
        MyBookingsLVA adapter = new MyBookingsLVA(app, 0, rows);

        for (int i = 0; i < cases.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(cases[i][2], text(row, R.id.tv_booking_status));
            assertEquals("Cy", text(row, R.id.tv_name1));
            assertEquals("Rae", text(row, R.id.tv_name2));
            assertEquals("1001", text(row, R.id.tvBookingId));
        }
        // The expected text for "2" adds up to 2000 seconds (33 × 60 + 20). The input "0" and the
        // negative value "-3" are expected back unchanged.
        assertEquals("0 h 33 m 20 s ", adapter.getTimeFormat("2"));
        assertEquals("0", adapter.getTimeFormat("0"));
        assertEquals("-3", adapter.getTimeFormat("-3"));
    }

    @Test
    public void jobDetailRowsShowTheShipment() {
        ArrayList<ShipmentPojo> rows = parse("[" + String.format(SHIPMENT, "", "") + "]", new TypeToken<ArrayList<ShipmentPojo>>() {});
        View row = new JobDtlLVA(app, rows).getView(0, null, new FrameLayout(app));
        assertEquals("Rae", text(row, R.id.tv_name));
        assertEquals("1", text(row, R.id.tv_sub_id));
        assertEquals("Jl. Thamrin 2", text(row, R.id.tv_address));
        assertEquals("Weight : 1", text(row, R.id.tv_weight));
        assertEquals("Quantity : 2", text(row, R.id.tv_quantity));

        // Recycled from a row that showed a photo, a shipment without one shows the default image.
        ImageView image = row.findViewById(R.id.iv_image);
        Drawable standard = image.getDrawable();
        image.setImageDrawable(new ColorDrawable(0xFF0000FF));
        // The old row is passed back as convertView. The shipment's photo is empty, so the adapter
        // must put back the default image.
        new JobDtlLVA(app, rows).getView(0, row, new FrameLayout(app));
        // Drawable instances differ each time, so the check compares constant states, which are
        // shared by drawables loaded from the same resource.
        assertEquals(standard.getConstantState(), image.getDrawable().getConstantState());
    }

    @Test
    public void homeRowsColourLaterBookingsAndShowTheDate() {
        String appt = "{'bid':'%s','apptDt':'%s','apntTime':'10:00','fname':'Cy','email':'c@example.com','phone':'0812',"
                + "'addrLine1':'Jl. Sudirman 1','apptLat':'-6.2','apptLong':'106.8','additional_info':'','statCode':'2',"
                + "'status':'Accepted','passanger_chn':'passenger_1001','shipment':[%s,%s]}";
        // Booking 1001 is dated 2999, so it stays later than whenever the test runs. Booking 1002,
        // dated 2024, is always in the past. Each booking has two shipments.
        ArrayList<AppointmentsPojo> rows = parse("[" + String.format(appt, "1001", "2999-11-20 10:00:00", String.format(SHIPMENT, "", ""),
                String.format(SHIPMENT, "", "")) + "," + String.format(appt, "1002", "2024-03-05 10:00:00", String.format(SHIPMENT, "", ""),
                String.format(SHIPMENT, "", "")) + "]", new TypeToken<ArrayList<AppointmentsPojo>>() {});
        HomeAdapter adapter = new HomeAdapter(app, rows);

        View later = adapter.getView(0, null, parent);
        assertEquals(app.getResources().getColor(R.color.pink), background(later));
        assertEquals("NOV 20 2999", text(later, R.id.tv_date));
        assertEquals("1001", text(later, R.id.tv_booking_id));
        View past = adapter.getView(1, null, parent);
        assertEquals(app.getResources().getColor(R.color.lightest_gray), background(past));
        assertEquals("MAR 05 2024", text(past, R.id.tv_date));
        // Two shipments give the text "2 Deliveries".
        assertEquals("2 Deliveries", text(past, R.id.tv_delivery));
        assertEquals("Accepted", text(past, R.id.tv_status));
    }

    @Test
    public void drawerRowsShowTitleAndIcon() {
        String[] titles = app.getResources().getStringArray(R.array.drawer_titles);
        // The icons line up by index with the five drawer titles, so the loop compares each row
        // with its own pair.
        int[] icons = {R.drawable.ic_drawer_home, R.drawable.ic_drawer_profile, R.drawable.ic_drawer_share,
                R.drawable.ic_drawer_about, R.drawable.ic_drawer_logout};
        MainActDrawerAdapter adapter = new MainActDrawerAdapter(app, titles, icons);
        for (int i = 0; i < titles.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(titles[i], text(row, R.id.tvDrawerCellTitle));
            ImageView icon = row.findViewById(R.id.ivDrawerCellImage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Logout", text(adapter.getView(4, null, parent), R.id.tvDrawerCellTitle));
    }

    private static <T> T parse(String json, TypeToken<T> type) {
        // Values must not contain an apostrophe, because every single quote becomes a double
        // quote.
        return new Gson().fromJson(json.replace('\'', '"'), type.getType());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.rlAptListCell).getBackground()).getColor();
    }
}
