/*
 * One end-to-end test of the profile screen, which sets up a driver on the Backend server and then
 * checks that the screen shows it. It uploads a picture, creates a driver that points at it, logs
 * in through the app's login service and copies the token into SessionManager so MainActivity
 * starts signed in. It then completes one booking so the counts and earnings are non-zero, opens
 * drawer entry 1 and waits until the name, contact fields, totals and profile image have loaded.
 */
package com.renrerex.home;

import android.Manifest;
import android.app.Application;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerex.Backend;
import com.renrerex.utility.SessionManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import apra.master.driver.R;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * A small PNG image that is uploaded as the driver's profile picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");

    /**
     * Reads a TextView's current text as a plain String, so it can be compared with assertEquals.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileEarningsAndPictureFromTheServer() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A driver with a stored picture, signed in as Backend.signedInDriver does.
        String picture = "pic" + System.nanoTime() + ".png";
        // The picture is uploaded with a PUT before the driver is created, so the profilePic
        // address exists when the screen later asks for it.
        new OkHttpClient().newCall(new Request.Builder().url(Backend.URL + "/mjek/Driver/" + picture)
                .put(RequestBody.create(MediaType.parse("image/png"), PNG)).build()).execute().body().close();
        String email = "p" + System.nanoTime() + "@example.com";
        Backend.post("/admin/drivers", new JSONObject().put("email", email).put("password", "secret").put("fname", "Pia")
                .put("lname", "Putri").put("mobile", "0819").put("profilePic", Backend.URL + "/mjek/Driver/" + picture));
        // The login service wraps its result in "data", and the token from it is what the session
        // and the status update both use.
        JSONObject login = Backend.post("/app/services.php/masterLogin", new JSONObject().put("ent_email", email)
                .put("ent_password", "secret").put("ent_dev_id", "device-1").put("ent_car_id", "B1")).getJSONObject("data");
        SessionManager session = new SessionManager(app);
        session.setSessionToken(login.getString("token"));
        session.setDeviceId("device-1");
        // The session is filled in by hand, because MainActivity relies on these fields rather
        // than going through the login screen.
        session.setIsDriverLoggedIn(true);

        String bid = Backend.booking(email, null).getString("bid");
        // Response "22" is sent as the booking status update, and an errFlag of "0" confirms the
        // server accepted it before the profile is read.
        JSONObject done = Backend.post("/Mjek/services.php/updateApptStatusForShipment", new JSONObject()
                .put("ent_sess_token", login.getString("token")).put("ent_dev_id", "device-1")
                .put("ent_appnt_id", bid).put("ent_sub_id", "1").put("ent_response", "22"));
        assertEquals("0", done.getString("errFlag"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lvDrawer);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        // Waits on the first name because the profile is filled in from a server reply, so the
        // other fields are only checked once that reply has arrived.
        Backend.idleUntil("the profile", () -> "Pia".equals(text(main, R.id.tvFirstName_ProfileLayout)));
        assertEquals("Putri", text(main, R.id.tvLastName_ProfileLayout));
        assertEquals(email, text(main, R.id.tvEmailId_ProfileLayout));
        assertEquals("0819", text(main, R.id.tvMobile_ProfileLayout));
        assertEquals("1", text(main, R.id.tvTotalBooking));
        // All three earnings fields are expected to show the same amount, in rupiah with a dot for
        // thousands and a comma for decimals, since the one completed booking is the only one
        // counted.
        assertEquals("Rp15.000,00", text(main, R.id.tvTotalEarning));
        assertEquals("Rp15.000,00", text(main, R.id.tvTodayEarning));
        assertEquals("Rp15.000,00", text(main, R.id.tvLastBill));
        // The stand-in serves the picture only at <server>/app/pics/<name>.
        ImageView photo = main.findViewById(R.id.ivProfilePic);
        // The image loads after the text, so the test waits separately until the ImageView has a
        // drawable.
        Backend.idleUntil("the picture", () -> photo.getDrawable() != null);
    }
}
