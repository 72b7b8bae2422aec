/*
 * Lists legal documents as four font-styled buttons and opens each one in WebViewActivity.
 * initLayout must run before the listeners are attached, because it is what assigns the button
 * fields. A back row finishes the activity. Each click first checks for a network connection, and
 * startWebActivity then passes the chosen server URL to the web view screen.
 */
package com.renrerex.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import apra.master.driver.R;

import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.renrerex.utility.WebViewActivity;

public class TermandCondtion extends FragmentActivity implements View.OnClickListener {
    private Button termbutton, condtionbutton, policybutton, securitybutton;
    private LinearLayout llBackBtnJobDtl;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.termandconditionactivity);
        getActionBar().hide();
        // Sets this activity's own open and close animations as soon as it is created.
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        initLayout();

        // Listeners are attached only after initLayout has assigned the buttons; otherwise the
        // fields would still be null.
        try {
            termbutton.setOnClickListener(this);
            condtionbutton.setOnClickListener(this);
            policybutton.setOnClickListener(this);
            securitybutton.setOnClickListener(this);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void initLayout() {
        llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
        // Finishing the activity returns to whatever screen opened it.
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        termbutton = (Button) findViewById(R.id.termbutton);
        condtionbutton = (Button) findViewById(R.id.condtionbutton);
        policybutton = (Button) findViewById(R.id.policybutton);
        securitybutton = (Button) findViewById(R.id.securitybutton);

        // The font is loaded from the asset folder, so the file name must match a file under
        // assets/fonts.
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Oswald-Light.ttf");
        securitybutton.setTypeface(tf);
        termbutton.setTypeface(tf);
        condtionbutton.setTypeface(tf);
        policybutton.setTypeface(tf);
    }

    @Override
    public void onClick(View v) {
        // With no connection the click is dropped silently; no dialog is shown.
        if (Utility.isNetworkAvailable(this)) {
            switch (v.getId()) {

                case R.id.termbutton:
                    startWebActivity(VariableConstants.SERVER_URL + "/app/TOS_Driver.html");
                    break;
                case R.id.condtionbutton:
                    // condtionbutton, policybutton and securitybutton all open this same privacy
                    // page; only termbutton opens the driver terms.
                    startWebActivity(VariableConstants.SERVER_URL + "/app/PrivacyPolicy.html");
                    break;
                case R.id.policybutton:
                    startWebActivity(VariableConstants.SERVER_URL + "/app/PrivacyPolicy.html");
                    break;
                case R.id.securitybutton:
                    startWebActivity(VariableConstants.SERVER_URL + "/app/PrivacyPolicy.html");
                    break;
            }
        }
    }

    private void startWebActivity(String url) {
        // The URL travels in the "web_url" extra, and the same transition pair is used as when
        // this screen opened.
        final Intent intent = new Intent(TermandCondtion.this,WebViewActivity.class);
        intent.putExtra("web_url",url);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    protected void onStart() {

        super.onStart();
    }
}
