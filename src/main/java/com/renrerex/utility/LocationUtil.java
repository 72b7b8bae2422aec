/*
 * Wraps a GoogleApiClient with LocationServices. connectGoogleApiClient starts the connection.
 * onConnected then sends the last known fix, if any, and subscribes to high-accuracy updates, each
 * of which is forwarded to the notifier. A failed connection is reported to locationFailed with
 * its error code. disconnectGoogleApiClient removes the updates before disconnecting.
 */
package com.renrerex.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Delivers fused location fixes to a LocationNotifier while the client is connected.
 */
public class LocationUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private Activity activity;
    private LocationNotifier notifier;
    private GoogleApiClient mGoogleApiClient;

    public LocationUtil(Activity activity, LocationNotifier notifier) {
        this.activity = activity;
        this.notifier = notifier;
        // Building the client does not connect it; connectGoogleApiClient must be called before
        // any fix arrives.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    public void connectGoogleApiClient() {
        mGoogleApiClient.connect();
    }

    public boolean isGoogleAPIConnected() {
        return mGoogleApiClient.isConnected();
    }

    public void disconnectGoogleApiClient() {
        // Updates are removed before disconnect because removal needs the client still connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes are wanted about every 5000 ms, but are accepted as often as every 2000 ms when
        // other requests produce them sooner.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2000);

        // Either fine or coarse permission is enough. With neither, nothing is requested, and the
        // notifier hears nothing, not even a failure.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // The last location can be null, for example when the device has no fix yet; updates
            // are requested anyway.
            if (lastLocation != null) {
                notifier.locationUpdates(lastLocation);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the numeric error code goes into the message; the ConnectionResult itself is not
        // passed on.
        notifier.locationFailed("Google API connection failed, error code " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        notifier.locationUpdates(location);
    }
}
