/*
 * Shows a web page full-screen, taking the address from the "web_url" intent extra. Links open
 * inside the same WebView. The layout's back button and the system back key both close the
 * activity with the same transition animation.
 */
package com.renrerex.utility;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import apra.master.driver.R;

public class WebViewActivity extends Activity {

    public static WebView webView;
    public static LinearLayout llBackBtnJobDtl;

    public static String webUrl = "";
    private TextView tvTitleWebview;
    private Typeface openSansRegular;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_web_view);

        this.getActionBar().hide();

        llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);

        // The layout supplies its own back button, since the action bar is hidden above.
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
            }
        });

        // The "webUrl" extra is only logged; the page loaded comes from "web_url" below.
        String WebURL = getIntent().getStringExtra("webUrl");
        Utility.printLog("%%% Web URL %%%"+WebURL);

        webUrl = getIntent().getStringExtra("web_url");

        // ---------------------------Web View  Loading ------------------------------------ //

        webView = (WebView)findViewById(R.id.webView1);
        // Without this client, a tapped link would be handed to another app instead of staying
        // here.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // A link the user taps opens in this WebView.
                view.loadUrl(url);
                // Returning true tells the WebView the load has already been handled.
                return true;
            }
        });
        webView.loadUrl(webUrl);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        // Called after finishing so the closing animation matches the in-layout back button.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }
}
