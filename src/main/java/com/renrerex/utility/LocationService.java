/*
 * An unbound service that, once started, starts MyService, and when the app's task is removed
 * disconnects the application controller's socket and stops both services. The MyService intent is
 * built in onCreate, so onStartCommand and onTaskRemoved depend on onCreate having run first.
 */
package com.renrerex.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service{

    private static  Intent serviceIntent ;
    ApplicationController app_controlar ;

    public LocationService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app_controlar=(ApplicationController)getApplicationContext();
        serviceIntent = new Intent(this, MyService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(serviceIntent);
        // START_NOT_STICKY means the system does not recreate this service after killing it;
        // MyService returns its own restart mode.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        app_controlar.disconnect_Socket();
        Log.i("LocationService", "onTaskRemoved called");
        stopService(serviceIntent);
        stopSelf();



    }


}
