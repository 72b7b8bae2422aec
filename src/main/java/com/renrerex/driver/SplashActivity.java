/*
 * Shows a looping splash video with sign-in and sign-up buttons, and sends a driver who is already
 * logged in straight to MainActivity. onCreate turns on Crashlytics, fetches the Firebase token
 * and stores it in SessionManager, then calls initializeView to wire the video and the buttons.
 * onResume restarts the video and checks the stored login flag, and onPause, onSaveInstanceState
 * and onRestoreInstanceState keep the playback position across pauses and recreation. The fields
 * _active and _splashTime are shared with the background wait thread that onResume starts.
 */
package com.renrerex.driver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import apra.master.driver.R;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renrerex.home.MainActivity;
import com.renrerex.utility.Scaler;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class SplashActivity extends Activity {
    /**
     * Length of the background wait in milliseconds, counted in 100 ms steps by the thread in
     * onResume.
     */
    protected int _splashTime = 1000;
    /**
     * The wait loop only counts time while this is true, and it leaves the loop as soon as this is
     * false.
     */
    protected boolean _active = true;
    private LinearLayout llSignInSignUp;
    private VideoView vv_splash;
    /**
     * Playback position in milliseconds, read back from the saved state and passed to seekTo.
     */
    private int position = 0;
    private SessionManager sessionMgrObj;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered before the layout is inflated, so the rest of setup already
        // runs with crash reporting in place.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_activity);

        sessionMgrObj = new SessionManager(SplashActivity.this);

        // If no token exists yet, the instance ID is deleted and the token is requested once more;
        // the result can still be null, and it is stored either way.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utility.printLog("value of package: " + getPackageName());
        if (refreshedToken == null) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        }
        // Only whether a token was received is logged, never the token itself.
        Log.d("Splash", "Refreshed token received: " + (refreshedToken != null));
        sessionMgrObj.setFirebaseToken(refreshedToken);
        initializeView();
    }

    private void initializeView() {
        try {
            vv_splash = (VideoView) findViewById(R.id.vv_splash);
            // Builds an android.resource URI from the package name and the raw resource id, so
            // VideoView plays the clip bundled in the APK.
            String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;
            Uri uri = Uri.parse(uriPath);
            vv_splash.setVideoURI(uri);
            vv_splash.requestFocus();

            // loop the splash video
            vv_splash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    vv_splash.start();
                }
            });
        } catch (Exception ex) {
            // If video setup fails, the error is only printed and the sign-in and sign-up buttons
            // below are still wired.
            ex.printStackTrace();
        }
        // Kept in a field because animateview moves this layout.
        llSignInSignUp = (LinearLayout) findViewById(R.id.llSignInSignUp);
        TextView tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent homeContainerIntent = new Intent(SplashActivity.this,
                        SignInActivity.class);
                // The splash activity is not finished here, so pressing back from sign-in returns
                // to it.
                startActivity(homeContainerIntent);
                overridePendingTransition(R.anim.activity_open_translate,
                        R.anim.activity_close_scale);
            }
        });
        TextView tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent homeContainerIntent = new Intent(SplashActivity.this,
                        SignupActivity.class);
                startActivity(homeContainerIntent);
                overridePendingTransition(R.anim.activity_open_translate,
                        R.anim.activity_close_scale);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts on every resume, including after onPause stopped it; the completion
        // listener then keeps it looping.
        if (vv_splash != null) {
            vv_splash.start();
        }

        // A logged-in driver goes on to MainActivity; this activity finishes and leaves the back stack.
        if (sessionMgrObj.getIsDriverLoggedIn()) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_translate,
                    R.anim.activity_close_scale);
            finish();
        }else{
            try {
                Thread splashTread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            int waited = 0;
                            // With _splashTime at 1000 this is ten sleeps of 100 ms. A sleep taken
                            // while _active is false adds nothing to waited, and the loop then
                            // ends on the _active test.
                            while (_active && (waited < _splashTime)) {
                                sleep(100);
                                if (_active) {
                                    waited += 100;
                                }
                            }
                        } catch (InterruptedException e) {
                            // interrupted: stop waiting
                        } finally {
                            try {
                                // Runs whether the wait finished or was interrupted; the posted
                                // runnable has no body, so the screen stays put until a button is
                                // tapped.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                splashTread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this after onCreate, and only when there is saved state, so
        // vv_splash has already been looked up by initializeView.
        position = savedInstanceState.getInt("Position");
        vv_splash.seekTo(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current playback position under "Position", the key onRestoreInstanceState
        // reads back.
        outState.putInt("Position", vv_splash.getCurrentPosition());
        vv_splash.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vv_splash != null)
            vv_splash.pause();
    }

    /**
     * Moves llSignInSignUp vertically to a fixed value scaled by the second factor from Scaler.
     * Direction 1 places it at 800 in 1 ms, so it jumps almost at once. Direction 2 slides it to
     * 685 over one second. Any other value does nothing.
     */
    private void animateview(int direction) {
        // Scale dimensions
        double[] newDimensions = Scaler.getScalingFactor(this);

        AnimatorSet animatorSet = new AnimatorSet();

        switch (direction) {
            case 1:
                int dpValue2 = 800;
                // For example, with a factor of 0.5 this gives round(400.0) = 400, and case 2
                // gives round(342.5) = 343.
                int topmargin2 = (int) (Math.round(dpValue2 * newDimensions[1]));
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(llSignInSignUp,
                        "y", topmargin2);
                animation2.setDuration(1);
                animatorSet.playTogether(animation2);
                animatorSet.start();
                break;
            case 2:
                int dpValue = 685;
                int topmargin = (int) (Math.round(dpValue * newDimensions[1]));
                ObjectAnimator animation = ObjectAnimator.ofFloat(llSignInSignUp, "y",
                        topmargin);
                animation.setDuration(1000);
                animatorSet.playTogether(animation);
                animatorSet.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
