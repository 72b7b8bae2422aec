// Stand-in for Google Play services' fused location provider: hands requests on to Android's
// LocationManager (GPS provider, fixes delivered on the main looper), so every fix the device
// reports reaches the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * In this stub the method returns nothing, while the real one returns a PendingResult for the
     * request's status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkConnected(client);
        LocationManager manager = locationManager(client);
        android.location.LocationListener old = registered.remove(listener);
        if (old != null) {
            manager.removeUpdates(old);
        }
        android.location.LocationListener forward = listener::onLocationChanged;
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.getInterval())
                .setMinUpdateIntervalMillis(request.getFastestInterval())
                .setMinUpdateDistanceMeters(request.getSmallestDisplacement())
                .setQuality(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                        ? android.location.LocationRequest.QUALITY_HIGH_ACCURACY
                        : android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
                .build();
        // Fixes always come on the main thread here, whatever thread made the request, while the
        // real API delivers them on the looper of the calling thread.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, platformRequest,
                client.getContext().getMainExecutor(), forward);
        registered.put(listener, forward);
        client.runOnDisconnect(() -> {
            if (registered.remove(listener, forward)) {
                manager.removeUpdates(forward);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    // The newest fix any provider of the device knows, or null.
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null
                    || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                    || location.getElapsedRealtimeNanos() == best.getElapsedRealtimeNanos() && location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to LocationServices.API");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
