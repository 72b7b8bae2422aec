/*
 * Tests SignInActivity against the test backend. setUp registers a driver with a unique email
 * through the admin endpoint, fixes the Android ID and resets static VariableConstants.
 * openWithFix builds the screen, drains the main looper and then supplies a location fix. signIn
 * fills the three fields and taps the button. The tests cover a successful sign-in and its session
 * and server effects, validation order, server and network errors, prefilling after logout, and
 * the forgot-password dialog.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.renrerex.Backend;
import com.renrerex.home.MainActivity;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.VariableConstants;

import apra.master.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private Application app;
    private String email;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // "device-1" is the device id later sent as ent_dev_id to getMasterStatus, and the session
        // token must be accepted for it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        VariableConstants.isLogout = false;
        // With the last known coordinates zeroed, the lat and lng asserted after sign-in can only
        // come from this test's fix.
        VariableConstants.LATITUDE_LAST_UPDATED = 0;
        VariableConstants.LONGITUDE_LAST_UPDATED = 0;
        // nanoTime makes the email one the backend has not yet registered.
        email = "s" + System.nanoTime() + "@example.com";
        Backend.post("/admin/drivers", new JSONObject().put("email", email).put("password", "secret").put("fname", "Sam"));
    }

    private SignInActivity openWithFix() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Main-looper work queued while the screen starts up runs before the fix at -6.21, 106.85
        // is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.fix(-6.21, 106.85, 5000);
        return screen;
    }

    private static void signIn(SignInActivity screen, String mail, String password, String carId) {
        ((EditText) screen.findViewById(R.id.etEmailSignIn)).setText(mail);
        ((EditText) screen.findViewById(R.id.etPswdSignIn)).setText(password);
        ((EditText) screen.findViewById(R.id.etVechicalId)).setText(carId);
        // Nothing is idled here, so the validation tests read the toast produced synchronously by
        // the click.
        screen.findViewById(R.id.tvSignIn).performClick();
    }

    @Test
    public void signsInStoresSessionAndOpensMain() throws Exception {
        SignInActivity screen = openWithFix();
        signIn(screen, email, "secret", "B7");
        // The screen finishes after starting MainActivity, which is the condition waited on.
        Backend.idleUntil("MainActivity", screen::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertTrue(session.getIsDriverLoggedIn());
        assertEquals(email, session.getDriverEmailId());
        // The password is kept to refill the form after a logout, but not in the preference file.
        assertEquals("secret", session.getPassword());
        // The stored value is compared against every entry in the preference file, so the plain
        // password must not appear under any key.
        assertFalse(app.getSharedPreferences(VariableConstants.PREF_NAME, 0).getAll().containsValue("secret"));
        // The returned session token must work for a later call, shown by errFlag "0".
        JSONObject status = Backend.post("/app/services.php/getMasterStatus",
                new JSONObject().put("ent_sess_token", session.getSessionToken()).put("ent_dev_id", "device-1"));
        assertEquals("0", status.getString("errFlag"));
        JSONObject driver = Backend.stateRow("drivers", "email", email);
        // The server's driver row holds the entered car id, status "3" and the coordinates of the
        // fix.
        assertEquals("B7", driver.getString("carId"));
        assertEquals("3", driver.getString("status"));
        assertEquals(-6.21, driver.getDouble("lat"), 1e-9);
        assertEquals(106.85, driver.getDouble("lng"), 1e-9);
    }

    @Test
    public void validatesFieldsInOrder() throws Exception {
        SignInActivity screen = openWithFix();
        // Each call breaks one rule in turn: empty email, malformed email, empty password, empty
        // car id. Each one expects its own toast.
        signIn(screen, "", "secret", "B7");
        assertEquals(app.getString(R.string.validate_email), ShadowToast.getTextOfLatestToast());
        signIn(screen, "not-an-email", "secret", "B7");
        assertEquals(app.getString(R.string.validate_invalidemail), ShadowToast.getTextOfLatestToast());
        signIn(screen, email, "", "B7");
        assertEquals(app.getString(R.string.validate_password), ShadowToast.getTextOfLatestToast());
        signIn(screen, email, "secret", "");
        assertEquals(app.getString(R.string.validate_carid), ShadowToast.getTextOfLatestToast());
        // After a second of idling, none of the rejected attempts has signed the driver in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(new SessionManager(app).getIsDriverLoggedIn());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        SignInActivity screen = openWithFix();
        signIn(screen, email, "wrong", "B7");
        // The title is the app's oops string, while the message is the server's own text.
        AlertDialog alert = Backend.awaitAlert("an alert");
        assertEquals(app.getString(R.string.oops), shadowOf(alert).getTitle().toString());
        assertEquals("Wrong password", shadowOf(alert).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertFalse(new SessionManager(app).getIsDriverLoggedIn());
    }

    @Test
    public void noNetworkShowsAlert() throws Exception {
        SignInActivity screen = openWithFix();
        // With no active network, the screen shows the noNetwork alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(screen, email, "secret", "B7");
        AlertDialog alert = Backend.awaitAlert("an alert");
        assertEquals(app.getString(R.string.noNetwork), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void afterLogoutFieldsArePrefilled() {
        SessionManager session = new SessionManager(app);
        session.setDriverEmailId(email);
        session.setPassword("secret");
        // With isLogout set, the screen fills both fields from the stored session at creation.
        VariableConstants.isLogout = true;
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(email, ((EditText) screen.findViewById(R.id.etEmailSignIn)).getText().toString());
        assertEquals("secret", ((EditText) screen.findViewById(R.id.etPswdSignIn)).getText().toString());
    }

    /**
     * Returns null when the dialog is still showing, meaning local validation rejected the email.
     * Otherwise it waits for the server's alert.
     */
    private static AlertDialog forgotPassword(SignInActivity screen, String mail) throws InterruptedException {
        screen.findViewById(R.id.tvForgotPswd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmailForgotPswd)).setText(mail);
        dialog.findViewById(R.id.tvSubmit).performClick();
        if (dialog.isShowing()) {
            return null;
        }
        return Backend.awaitAlert("an alert");
    }

    @Test
    public void forgotPasswordSendsServerMessage() throws Exception {
        AlertDialog alert = forgotPassword(Robolectric.buildActivity(SignInActivity.class).setup().get(), email);
        assertEquals(app.getString(R.string.yay), shadowOf(alert).getTitle().toString());
        assertEquals("A link to reset your password has been sent to your e-mail", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void forgotPasswordWithTheServerDownShowsAToastAndTheScreenStays() throws Exception {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The backend is stopped only after the screen is built, so only the submit request fails.
        Backend.stop();
        screen.findViewById(R.id.tvForgotPswd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmailForgotPswd)).setText(email);
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The expected toast is the oops and smthWentWrong strings joined by a space.
        String oops = app.getString(R.string.oops) + " " + app.getString(R.string.smthWentWrong);
        Backend.idleUntil("the toast", () -> oops.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotPasswordChecksEmailAndReportsUnknownOne() throws Exception {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // "nope" fails the local check, so the dialog stays open, null is returned and the
        // invalid-email toast shows.
        assertEquals(null, forgotPassword(screen, "nope"));
        assertEquals(app.getString(R.string.validate_invalidemail), ShadowToast.getTextOfLatestToast());

        AlertDialog alert = forgotPassword(screen, "nobody" + System.nanoTime() + "@example.com");
        assertEquals(app.getString(R.string.uhOh), shadowOf(alert).getTitle().toString());
        assertEquals("This e-mail is not registered", shadowOf(alert).getMessage().toString());
    }
}
