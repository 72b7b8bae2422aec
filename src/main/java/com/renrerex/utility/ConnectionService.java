/*
 * Clients bind, reach the instance through LocalBinder.getService and call setCallbacks. The first
 * setCallbacks call registers a connectivity receiver, and every call reports the current state at
 * once. Later connectivity broadcasts report again until onDestroy unregisters the receiver.
 */
package com.renrerex.utility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that tells its callback whether the device is online, now and on every
 * connectivity change, until it is destroyed.
 */
public class ConnectionService extends Service {

    private final IBinder binder = new LocalBinder();
    /**
     * Holds a single callback; each setCallbacks call replaces it, so only the latest one gets
     * reports.
     */
    private ConnectionServiceCallback callbacks;
    private BroadcastReceiver connectivityReceiver;

    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallbacks(ConnectionServiceCallback callbacks) {
        this.callbacks = callbacks;
        // The receiver is created and registered only on the first call, so repeated calls add no
        // duplicates.
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sticky broadcast replayed on registering repeats the check below.
                    if (!isInitialStickyBroadcast()) {
                        notifyConnectionState();
                    }
                }
            };
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Reports right away on every call, not only when connectivity changes.
        notifyConnectionState();
    }

    private void notifyConnectionState() {
        // Whether the device counts as online is decided by Utility.isNetworkAvailable.
        if (Utility.isNetworkAvailable(this)) {
            callbacks.hasInternetConnection();
        } else {
            callbacks.hasNoInternetConnection();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a service that was destroyed before setCallbacks was ever called.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    public interface ConnectionServiceCallback {
        void hasInternetConnection();
        void hasNoInternetConnection();
    }
}
