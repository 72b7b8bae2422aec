/*
 * A service that is never bound and reacts only when the user removes the app's task. It then
 * marks the app as not live, asks the application controller to close the socket, and stops
 * itself.
 */
package com.renrerex.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class Socket_disconnect_manager extends Service {

    private SessionManager sessionMgr;
    private ApplicationController app_controlar;

    @Override
    public void onCreate() {
        super.onCreate();

        // ----app controller application context used to disconnect socket connection ---//
        app_controlar = (ApplicationController) getApplicationContext();

        // SessionManager switches to the application context itself, so passing the service here
        // holds no reference beyond it.
        sessionMgr = new SessionManager(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding is refused; the service works only when started.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //--set is app live boolean--//
        sessionMgr.setAppLive(false);

        //*** to disconnect the socket ****//

        app_controlar.disconnect_Socket();
        super.onTaskRemoved(rootIntent);
        // Stops the service once cleanup is done.
        stopSelf();
    }
}
