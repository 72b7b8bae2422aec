/*
 * Handles Firebase instance ID token refreshes by reading the current token and saving it in
 * SessionManager; the token is stored only locally.
 */
package com.renrerex.driver;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renrerex.utility.SessionManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private SessionManager sessionManager;

    @Override
    public void onTokenRefresh() {
        sessionManager = new SessionManager(this);
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Only the refresh event is logged, never the token itself.
        Log.i(TAG, "refetoken refreshed");

        //Storing the token in the session
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Overwrites any earlier token stored in the session.
        sessionManager.setFirebaseToken(token);
        Log.i("Regist", "GCMTOKEN stored");
    }
}
