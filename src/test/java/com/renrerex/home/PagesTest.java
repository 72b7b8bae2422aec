/*
 * Robolectric tests for the app's link screens: each test opens a screen, clicks a view by id and
 * reads back the activity intent that the click started. openFromDrawer brings MainActivity to a
 * drawer entry, tap clicks a view and returns the next started intent or null, and assertOpensPage
 * checks that an intent targets WebViewActivity with a given "web_url". setUp starts Backend and
 * signs in a driver before each test, and the share test reads that driver's email. The checks
 * cover the about links, the share targets, the legal menu and the in-app web page, including the
 * no-network and no-handler cases.
 */
package com.renrerex.home;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrerex.Backend;
import com.renrerex.driver.TermandCondtion;
import com.renrerex.utility.WebViewActivity;

import apra.master.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Both page addresses are built from Backend.URL, so they follow whichever server Backend
     * serves, and several legal buttons are expected to share PRIVACY.
     */
    private static final String TERMS = Backend.URL + "/app/TOS_Driver.html";
    private static final String PRIVACY = Backend.URL + "/app/PrivacyPolicy.html";
    private Application app;
    private JSONObject driver;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signedInDriver can register and sign in a driver
        // against it.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, so MainActivity starts with location access
        // already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = Backend.signedInDriver(app);
    }

    /**
     * Builds a fresh MainActivity each time, so drawer positions refer to its initial list, for
     * example 2 for share and 3 for about in the tests below.
     */
    private MainActivity openFromDrawer(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lvDrawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // The drawer click only queues the screen change, and idling the main looper runs it
        // before the caller looks up that screen's views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Returns the next intent the activity started after the click, or null when the click started
     * none.
     */
    private static Intent tap(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Matching on the class name keeps the check to the explicit component and the "web_url" extra
     * that WebViewActivity reads.
     */
    private static void assertOpensPage(Intent intent, String url) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("web_url"));
    }

    @Test
    public void aboutLinksOpenTheSiteLegalMenuAndPages() {
        MainActivity main = openFromDrawer(3);
        Intent site = tap(main, R.id.tvAppWebsiteUrl);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.driverapp.example", site.getDataString());
        // The legal link opens the TermandCondtion menu activity, and the terms and privacy links
        // open WebViewActivity pages directly.
        assertEquals(TermandCondtion.class.getName(), tap(main, R.id.tvLegal).getComponent().getClassName());
        assertOpensPage(tap(main, R.id.tvTerms), TERMS);
        assertOpensPage(tap(main, R.id.tvPrivacy), PRIVACY);

        // Clearing the active network happens only after the online checks, because from here on
        // the website link must refuse to start anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the click starts no activity and instead shows an alert whose message is the
        // noNetwork string.
        assertNull(tap(main, R.id.tvAppWebsiteUrl));
        assertEquals(app.getString(R.string.noNetwork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareOffersFacebookTwitterEmailAndMessage() throws Exception {
        MainActivity main = openFromDrawer(2);
        Intent facebook = tap(main, R.id.ivFacebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/examplerides", facebook.getDataString());
        Intent twitter = tap(main, R.id.ivTwitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/examplerides", twitter.getDataString());
        Intent email = tap(main, R.id.ivEmail);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{driver.getString("email")}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Without an app for the message type nothing opens, and the app goes on.
        shadowOf(app).checkActivities(true);
        assertNull(tap(main, R.id.ivMessage));
        // The component is registered first so that the filter added next has an activity to
        // attach to.
        ComponentName messages = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("vnd.android-dir/mms-sms");
        // Implicit intents passed to startActivity are resolved with the default category, so a
        // filter without it would still leave the message intent unresolved.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, filter);
        // With a matching handler in place, the same click now starts the message intent, whose
        // text is expected to end with the site address.
        Intent sms = tap(main, R.id.ivMessage);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith("www.rides.example"));
    }

    @Test
    public void legalMenuButtonsOpenTheirPages() {
        // Of the four legal buttons, only the terms button loads TERMS, while the other three are
        // all expected to load PRIVACY.
        TermandCondtion legal = Robolectric.buildActivity(TermandCondtion.class).setup().get();
        assertOpensPage(tap(legal, R.id.termbutton), TERMS);
        assertOpensPage(tap(legal, R.id.condtionbutton), PRIVACY);
        assertOpensPage(tap(legal, R.id.policybutton), PRIVACY);
        assertOpensPage(tap(legal, R.id.securitybutton), PRIVACY);
    }

    @Test
    public void webPageLoadsAndATappedLinkOpensInIt() {
        Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("web_url", TERMS)).setup();
        // The activity keeps its WebView in a static field, which is how the test reaches it after
        // setup.
        WebView web = WebViewActivity.webView;
        assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
        // A true return means the page client handles the link itself, and the last loaded URL
        // confirms it opened in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PRIVACY));
        assertEquals(PRIVACY, shadowOf(web).getLastLoadedUrl());
    }
}
