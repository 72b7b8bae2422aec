package com.renrerex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.renrerex.utility.SessionManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in (stubs/backend) on the port the build points the app at, and talks
 * to its admin calls. Started once per JVM, stopped when the JVM ends.
 */
public final class Backend {
    public static final String URL = System.getProperty("server.url", "http://127.0.0.1:8799");
    public static final int PORT = Integer.parseInt(URL.substring(URL.lastIndexOf(':') + 1));
    // Node shares no stdio with this JVM: its stdout and stdin are surefire's channel to Maven.
    private static final ProcessBuilder.Redirect LOG = ProcessBuilder.Redirect.appendTo(new File("target/backend.log"));
    private static Process process;
    private static final OkHttpClient client = new OkHttpClient();

    public static synchronized void start() throws Exception {
        if (process != null || isUp()) {
            return;
        }
        File dir = new File("stubs/backend");
        if (!new File(dir, "node_modules").isDirectory()) {
            new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).redirectErrorStream(true).redirectOutput(LOG).start().waitFor();
        }
        process = new ProcessBuilder("node", "server.js", "--port", "" + PORT).directory(dir).redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    /** Stops the stand-in and answers every request on its port with an empty body, as a broken server may. */
    public static MockWebServer emptyAnswers() throws Exception {
        stop();
        MockWebServer empty = new MockWebServer();
        empty.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        empty.start(PORT);
        return empty;
    }

    private static boolean isUp() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static JSONObject post(String path, JSONObject body) throws Exception {
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), body.toString());
        return new JSONObject(client.newCall(new Request.Builder().url(URL + path).post(json).build()).execute().body().string());
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(client.newCall(new Request.Builder().url(URL + "/admin/state").build()).execute().body().string());
    }

    /** The row of the stand-in's list (drivers, bookings, objects) whose field holds value. */
    public static JSONObject stateRow(String list, String field, String value) {
        try {
            JSONArray rows = state().getJSONArray(list);
            for (int i = 0; i < rows.length(); i++) {
                if (value.equals(rows.getJSONObject(i).optString(field))) {
                    return rows.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no " + field + " " + value + " in " + list);
    }

    /** A new driver on the stand-in, signed in from this device as SignInActivity would store it. */
    public static JSONObject signedInDriver(Context context) throws Exception {
        String email = "d" + System.nanoTime() + "@example.com";
        post("/admin/drivers", new JSONObject().put("email", email).put("password", "secret")
                .put("fname", "Dee").put("lname", "Driver").put("mobile", "0811").put("carId", "B1"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        String body = client.newCall(new Request.Builder().url(URL + "/app/services.php/masterLogin")
                .post(new FormEncodingBuilder().add("ent_email", email).add("ent_password", "secret")
                        .add("ent_dev_id", "device-1").add("ent_car_id", "B1").build()).build()).execute().body().string();
        JSONObject data = new JSONObject(body).getJSONObject("data");
        SessionManager session = new SessionManager(context);
        session.setSessionToken(data.getString("token"));
        session.setDeviceId("device-1");
        session.setDriverEmailId(email);
        session.setPassword("secret");
        session.setDriverFirstName(data.getString("fname"));
        session.setDriverId(data.getString("driverid"));
        session.setIsDriverLoggedIn(true);
        return data;
    }

    /** A booking of one shipment for the driver, made through the stand-in's admin call. */
    public static JSONObject booking(String driverEmail, String apptDt) throws Exception {
        JSONObject shipment = new JSONObject().put("name", "Rae").put("mobile", "0813").put("email", "r@example.com")
                .put("address", "Jl. Thamrin 2").put("flat_number", "7B").put("lat", -6.19).put("lng", 106.82)
                .put("weight", "1").put("quantity", "2").put("fare", "15000");
        JSONObject booking = new JSONObject().put("driver", driverEmail)
                .put("customer", new JSONObject().put("name", "Cy").put("email", "c@example.com").put("phone", "0812"))
                .put("pickup", new JSONObject().put("address", "Jl. Sudirman 1").put("lat", -6.2).put("lng", 106.8))
                .put("additional_info", "Ring twice").put("shipments", new org.json.JSONArray().put(shipment));
        if (apptDt != null) {
            booking.put("apptDt", apptDt);
        }
        return post("/admin/bookings", booking);
    }

    /** A GPS fix as the device reports it; t (ms) is its time and elapsed realtime. */
    public static void fix(double lat, double lng, long t) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(t);
        l.setElapsedRealtimeNanos(t * 1_000_000L);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert the app shows once its answer has arrived (not the progress dialog). */
    public static AlertDialog awaitAlert(String what) throws InterruptedException {
        idleUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Resets a static that the app keeps from an earlier test of the same JVM. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until done holds, as the app's network and socket answers arrive. */
    public static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
