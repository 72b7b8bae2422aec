/*
 * Builds the About screen, whose rows open the app website, the Play Store listing, the Facebook
 * page, the legal screen and the terms and privacy pages. onCreateView loads the Oswald font
 * before initializeViews, which applies it and registers this fragment as the click listener.
 * onClick sends each row to an external intent, TermandCondtion or WebViewActivity. The website,
 * store and legal rows show a no-network dialog built from the strings read in onCreateView.
 * onDestroyView drops the dialog helper.
 */
package com.renrerex.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apra.master.driver.R;

import com.renrerex.driver.TermandCondtion;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.renrerex.utility.WebViewActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Empty until onCreateView fills them from string resources; onClick uses them for the
     * no-network dialog.
     */
    private String aDialogTitle = "";
    private String aDialogMsg = "";
    private MyAlertDialogs myAlertDialogs;
    private Typeface oswaldLight;

    /**
     * Inflates the about layout and sets up its views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getting view of layout
        View view = inflater.inflate(R.layout.frag_about, null);
        // for showing alert dialogs
        myAlertDialogs = new MyAlertDialogs();
        // Get type face from asset folder
        oswaldLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf");
        // Must come after oswaldLight is loaded, because initializeViews applies that typeface to
        // most of the rows.
        initializeViews(view);
        // assigned string title and msg
        aDialogTitle = getActivity().getString(R.string.oops);
        aDialogMsg = getActivity().getString(R.string.noNetwork);
        return view;
    }

    /**
     * initialize all views
     *
     * @param view root view of the about fragment
     */

    private void initializeViews(View view) {
        TextView tvAppTagLine = (TextView) view.findViewById(R.id.tvAppTagLine);
        tvAppTagLine.setTypeface(oswaldLight);

        TextView tvAppWebsiteUrl = (TextView) view.findViewById(R.id.tvAppWebsiteUrl);
        // The text is set in code, so it overrides whatever the layout holds for this view.
        tvAppWebsiteUrl.setText("www.driverapp.example");
        tvAppWebsiteUrl.setTypeface(oswaldLight);
        tvAppWebsiteUrl.setOnClickListener(this);

        TextView tvRateOnGooglePlay = (TextView) view.findViewById(R.id.tvRateOnGooglePlay);
        tvRateOnGooglePlay.setTypeface(oswaldLight);
        tvRateOnGooglePlay.setOnClickListener(this);

        TextView tvLikeOnFb = (TextView) view.findViewById(R.id.tvLikeOnFb);
        tvLikeOnFb.setTypeface(oswaldLight);
        tvLikeOnFb.setOnClickListener(this);

        TextView tvLegal = (TextView) view.findViewById(R.id.tvLegal);
        tvLegal.setTypeface(oswaldLight);
        tvLegal.setOnClickListener(this);

        // The terms and privacy rows keep their layout font, and their clicks skip the network
        // check.
        TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);
        tvTerms.setOnClickListener(this);

        TextView tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
        tvPrivacy.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * onclick event Set on views as needed
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAppWebsiteUrl:
                if (Utility.isNetworkAvailable(getActivity())) {
                    // open the app website
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.driverapp.example"));
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                } else {
                    myAlertDialogs.adNotificationAlert(getActivity(), aDialogTitle, aDialogMsg, false);
                }
                break;

            case R.id.tvRateOnGooglePlay:
                if (Utility.isNetworkAvailable(getActivity())) {
                    // Tries the Play Store app through the market scheme first; if no activity
                    // handles it, the ActivityNotFoundException branch opens the store's web page
                    // instead.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }
                } else {
                    myAlertDialogs.adNotificationAlert(getActivity(), aDialogTitle, aDialogMsg, false);
                }
                break;

            case R.id.tvLikeOnFb:
                if (Utility.isNetworkAvailable(getActivity())) {
                    // open the facebook page, in the facebook app if it is recent enough
                    try {
                        // getPackageInfo throws NameNotFoundException when the Facebook app is not
                        // installed, and the catch below then opens the page in a browser.
                        int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        // At or above version code 3002850 the page is opened inside the Facebook
                        // app through its facewebmodal link; below that it is opened as a plain
                        // web URL.
                        if (versionCode >= 3002850) {
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/exampledriverpage");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        } else {
                            Intent mLIntent = new Intent(Intent.ACTION_VIEW);
                            mLIntent.setData(Uri.parse("https://www.facebook.com/exampledriverpage"));
                            startActivity(mLIntent);
                            getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        }
                    } catch (Exception e) {
                        // Also catches a failure of the startActivity calls above and falls back
                        // to the plain web URL.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://www.facebook.com/exampledriverpage"));
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

                    }
                }
                // This row has no else branch, so when offline the click does nothing and no
                // dialog appears.
                break;

            case R.id.tvLegal:
                if (Utility.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent(getActivity(), TermandCondtion.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                } else {
                    myAlertDialogs.adNotificationAlert(getActivity(), aDialogTitle, aDialogMsg, false);
                }
                break;
            case R.id.tvTerms:
                // Opens the web view without checking for a network connection, unlike the rows
                // above.
                startWebActivity(VariableConstants.SERVER_URL + "/app/TOS_Driver.html");
                break;
            case R.id.tvPrivacy:
                startWebActivity(VariableConstants.SERVER_URL + "/app/PrivacyPolicy.html");
                break;
        }
    }

    /**
     * Method to free resources
     */
    @Override
    public void onDestroyView() {
        // The helper is cleared before super.onDestroyView, and onCreateView creates a new one
        // when the view is rebuilt.
        myAlertDialogs = null;
        super.onDestroyView();
        Utility.freeMemory();
    }

    private void startWebActivity(String url) {
        // Uses the "web_url" extra, the same key TermandCondtion passes to WebViewActivity.
        final Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }
}
