/*
 * Drives SignupActivity end to end under Robolectric against the Backend test server, which setUp
 * starts before each test. Each signup test first runs pickPicture, which walks the gallery pick
 * and crop flow and returns the cropped file. The test then fills the form with fill and taps sign
 * up. Results are read back from the dialogs the screen shows and from Backend's state rows for
 * drivers and uploaded objects. Emails carry System.nanoTime, so each signup uses an address that
 * has not been registered before.
 */
package com.renrerex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.renrerex.Backend;

import apra.master.driver.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private Application app;
    private SignupActivity screen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Grants the phone-state, camera and storage permissions before the activity is built, so
        // it finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives the device a fixed ANDROID_ID for the screen to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setup() runs create, start and resume, so the views are laid out and ready to be
        // clicked.
        screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so the dialogs and started intents a click
        // produces exist before the next step looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery in the action sheet, a 40x20 PNG picked, then the crop screen run on the app's intent. */
    private File pickPicture() throws Exception {
        // The picture is wider than it is tall, so the 20x20 result asserted below shows that the
        // crop made it square.
        File png = new File(app.getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        screen.findViewById(R.id.ivProfilePic).performClick();
        idle();
        // Finds the option by its tag inside the latest dialog's window, not by an id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        idle();
        // The pick must be an ACTION_PICK. Answering it with the PNG's file URI makes the screen
        // start the crop activity next.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // Runs the crop screen on the exact intent the app sent, then hands its result code and
        // result intent back to the screen, as the system would.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The image-path extra names the file the crop wrote. That file's name and length are what
        // the signup test later finds in the upload.
        File cropped = new File(cropIntent.getStringExtra("image-path"));
        BufferedImage image = ImageIO.read(cropped);
        // 40x20 goes in and 20x20 comes out: the height of 20 is kept and the width is cut from 40
        // to 20.
        assertEquals(20, image.getWidth());
        assertEquals(20, image.getHeight());
        return cropped;
    }

    /**
     * Sets every form field. Last name and phone are fixed, so callers vary only the first name,
     * the email and the two passwords.
     */
    private void fill(String fName, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.etFName)).setText(fName);
        ((EditText) screen.findViewById(R.id.etLName)).setText("Lee");
        ((EditText) screen.findViewById(R.id.etEmailSignup)).setText(email);
        ((EditText) screen.findViewById(R.id.etContactNoSignup)).setText("0815");
        ((EditText) screen.findViewById(R.id.etPasswordSignup)).setText(password);
        ((EditText) screen.findViewById(R.id.etConfrmPswdSignup)).setText(confirm);
    }

    @Test
    public void signsUpWithCroppedPicture() throws Exception {
        File picture = pickPicture();
        String email = "n" + System.nanoTime() + "@example.com";
        fill("Nia", email, "secret", "secret");
        // Ticks the terms box. Without it the signup stops at the terms check, as validatesInOrder
        // shows.
        screen.findViewById(R.id.ivCheckbox).performClick();
        screen.findViewById(R.id.tvSignUp).performClick();

        AlertDialog alert = Backend.awaitAlert("the signup answer");
        assertEquals(app.getString(R.string.yay), shadowOf(alert).getTitle().toString());
        assertEquals("Signup successful, you can log in now", shadowOf(alert).getMessage().toString());
        JSONObject state = Backend.state();
        // The upload's object key is the bucket prefix plus the cropped file's name. Its stored
        // size must equal the file's length, so the cropped bytes are what was uploaded.
        String key = "YOUR_BUCKET_NAME/ProfilePicture/" + picture.getName();
        assertEquals(picture.length(), Backend.stateRow("objects", "key", key).getLong("size"));
        JSONObject driver = Backend.stateRow("drivers", "email", email);
        assertEquals("Nia", driver.getString("fname"));
        // The driver row stores the picture as Backend.URL, a slash and that same key.
        assertEquals(Backend.URL + "/" + key, driver.getString("profilePic"));

        // Pressing the success alert's positive button finishes the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedPictureUploadClosesTheDialogAndTheNextTapSignsUp() throws Exception {
        pickPicture();
        String email = "u" + System.nanoTime() + "@example.com";
        fill("Uma", email, "secret", "secret");
        screen.findViewById(R.id.ivCheckbox).performClick();
        // Stopping the backend before the tap makes the picture upload fail.
        Backend.stop();
        screen.findViewById(R.id.tvSignUp).performClick();
        // Takes the progress dialog the tap opened. The wait below passes once the failure has
        // hidden it.
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.idleUntil("the failed upload", () -> !progress.isShowing());

        // With the backend back, the same tap signs up without picking the picture again, so the
        // chosen picture survives the failed attempt.
        Backend.start();
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals(app.getString(R.string.yay), shadowOf(Backend.awaitAlert("the signup answer")).getTitle().toString());
        assertEquals("Uma", Backend.stateRow("drivers", "email", email).getString("fname"));
    }

    @Test
    public void validatesInOrder() throws Exception {
        // With nothing filled in, the missing picture is reported first.
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals("Please choose profile picture", ShadowToast.getTextOfLatestToast());
        pickPicture();
        // An empty first name with matching passwords triggers the name check.
        fill("", "v@example.com", "secret", "secret");
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals(app.getString(R.string.validate_fName), ShadowToast.getTextOfLatestToast());
        // With the name filled but the passwords different, the match check fires.
        fill("Vi", "v@example.com", "secret", "other");
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals(app.getString(R.string.validate_match_pswd), ShadowToast.getTextOfLatestToast());
        // Every field is valid, but the terms box is never ticked in this test, so the terms check
        // fires last.
        fill("Vi", "v@example.com", "secret", "secret");
        screen.findViewById(R.id.tvSignUp).performClick();
        assertEquals(app.getString(R.string.validate_terms_conds), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownEmailIsRefusedAndCorrectedOneSignsUp() throws Exception {
        String email = "k" + System.nanoTime() + "@example.com";
        // Registers the email beforehand as driver Kai through the admin route, so the signup
        // below uses an address that already exists.
        Backend.post("/admin/drivers", new JSONObject().put("email", email).put("password", "old").put("fname", "Kai"));
        pickPicture();
        fill("Kim", email, "secret", "secret");
        screen.findViewById(R.id.ivCheckbox).performClick();
        screen.findViewById(R.id.tvSignUp).performClick();

        AlertDialog alert = Backend.awaitAlert("the refusal");
        assertEquals(app.getString(R.string.oops), shadowOf(alert).getTitle().toString());
        assertEquals("This e-mail is already registered", shadowOf(alert).getMessage().toString());
        // Dismissing the refusal leaves the screen open. The existing row's first name is still
        // Kai, so the refused signup changed nothing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("Kai", Backend.stateRow("drivers", "email", email).getString("fname"));

        // A corrected e-mail must go through with the picture already chosen.
        String other = "o" + System.nanoTime() + "@example.com";
        ((EditText) screen.findViewById(R.id.etEmailSignup)).setText(other);
        // Only the email changes. The name Kim and both passwords stay from the first attempt.
        screen.findViewById(R.id.tvSignUp).performClick();
        alert = Backend.awaitAlert("the corrected e-mail's signup answer");
        assertEquals(app.getString(R.string.yay), shadowOf(alert).getTitle().toString());
        assertEquals("Kim", Backend.stateRow("drivers", "email", other).getString("fname"));
    }
}
