/*
 * Checks the launcher entry and where SplashActivity leads. With nobody logged in it offers the
 * sign-in and sign-up screens, and when SessionManager says a driver is logged in it goes straight
 * on to MainActivity. launch resolves the package's MAIN/LAUNCHER intent, asserts that its first
 * match is SplashActivity, and starts that activity with the same intent.
 */
package com.renrerex.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renrerex.Backend;
import com.renrerex.home.MainActivity;
import com.renrerex.utility.SessionManager;

import apra.master.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity, which fails the test early.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void offersSignInAndSignUp() throws Exception {
        Activity splash = launch();
        // With no session, the splash starts nothing by itself and stays open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        splash.findViewById(R.id.tvSignIn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.tvSignUp).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInDriverGoesOnToMain() throws Exception {
        // The flag is set before launch because the splash makes its choice during setup.
        new SessionManager(app).setIsDriverLoggedIn(true);
        Activity splash = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
