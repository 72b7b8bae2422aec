/*
 * A started service that tracks the device's location through the fused location provider and
 * publishes it through Driver_event_manager every four seconds. onStartCommand creates the
 * publisher and preference manager once, then connects the API client and starts the timer once
 * per service lifetime. onConnected registers the location listener. Each fix is stored in
 * VariableConstants. A move of at least 100 metres from the last recorded point is appended, with
 * its distance, to every stored trip log, and the log of the last completed booking is dropped.
 * The static previous point and counter outlive a service instance within the process.
 */
package com.renrerex.utility;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renrerex.pojo.LocLogItemLatLngs;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static final String METER = "meters";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * The last recorded point. A value of 0.0 in either coordinate means none is set yet, so the
     * next fix seeds it.
     */
    private static double prevLat = 0.0;
    private static double prevLng=0.0;
    SharedPrefMgr sharedPrefMgr ;
    private Driver_event_manager myPubnub ;

    /**
     * Keeps repeated onStartCommand calls from connecting the client or starting the timer again;
     * onDestroy clears it.
     */
    private boolean isMyServiceStarted ;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        buildGoogleApiClient();
        isMyServiceStarted = false ;
    }

    @Override
    public void onStart(Intent intent, int startid) {

    }

    /**
     * Counts timer ticks so that every eighth tick calls Utility.freeMemory; each start command
     * resets it to 1.
     */
    private static int counter = 1 ;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        counter = 1 ;
        // Both objects are created only when absent, so repeated start commands reuse them. They
        // must exist before the timer and the listener run, because both use them without a null
        // check.
        if(myPubnub==null)
        myPubnub = Driver_event_manager.getInstance(this);
        if(sharedPrefMgr==null)
          sharedPrefMgr = new SharedPrefMgr(this);

         if(!isMyServiceStarted) {
             isMyServiceStarted = true ;
             mGoogleApiClient.connect();
             startPublishingWithTimer();
         }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // onCreate resets the started flag, so the client connects again.
        return START_STICKY;
    }

    /**
     * Called from onCreate, before any connect call. Connection results come back to this
     * service's onConnected and onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
            // A new request is built on each connection: high accuracy, with a 50-metre smallest
            // displacement, so the provider delivers no update for smaller moves.
            mLocationRequest = LocationRequest.create();

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mLocationRequest.setInterval(5000); // Update location every five seconds
        mLocationRequest.setSmallestDisplacement(50);

        // If neither location permission is granted, no updates are requested and nothing is
        // reported. Any exception during registration is only printed, and the service keeps
        // running without updates.
        try{
            // Either fine or coarse access is enough to request updates.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location currentLoc) {
                                // Every fix updates the global last-known coordinates, even one
                                // that is never logged.
                                double currentLat = currentLoc.getLatitude();
                                double currentLng = currentLoc.getLongitude();
                                VariableConstants.LATITUDE_LAST_UPDATED=currentLat;
                                VariableConstants.LONGITUDE_LAST_UPDATED=currentLng;
                                Log.i("MyService", "accuracy: "+currentLoc.getAccuracy() + "  onConnected currentLat  = " + currentLat + "  currentLng: " + currentLng);
                                // The first fix becomes the reference point and then falls into
                                // the same-location branch, so it adds no distance.
                                if(prevLat==0.0 || prevLng==0.0){
                                    prevLat=currentLat;
                                    prevLng=currentLng;
                                }

                                if (currentLat == prevLat && currentLng == prevLng) {
                                    //same
                                    Utility.printLog("MyService", "onConnected SAME LOCATION: ");
                                } else {

                                    Log.i("MyService", "onConnected isToPauseLocationLogs  = " + VariableConstants.isToPauseLocationLogs);
                                    // While logging is paused, fixes are neither measured nor
                                    // recorded and the reference point stays where it was. The
                                    // first fix after resuming is therefore measured from the last
                                    // recorded point.
                                    if(!VariableConstants.isToPauseLocationLogs) {
                                        //Distance Calculation
                                        float[] myResults = new float[2];
                                        // distanceBetween writes the distance in metres into
                                        // myResults[0]; the second slot receives the initial
                                        // bearing.
                                        Location.distanceBetween(prevLat, prevLng, currentLat, currentLng, myResults);
                                        double distanceDiff = myResults[0];
                                        Log.i("MyService", "onConnected distanceDiff  = " + distanceDiff);
                                        try {
                                            DecimalFormat dformat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                                            // Rounds to at most four decimals, e.g. 123.456789
                                            // becomes 123.4568; the point is a dot in every locale,
                                            // so the text parses back.
                                            distanceDiff = Double.parseDouble(dformat.format(distanceDiff));
                                            Log.i("MyService", "onConnected Distance  = " + distanceDiff);
                                            // Below 100 metres the reference point does not move,
                                            // so small steps add up against it. For example, two
                                            // 60-metre moves along a line log nothing on the first
                                            // fix and one 120-metre step on the second.
                                            if (distanceDiff >= 100) {
                                                prevLat = currentLat;
                                                prevLng = currentLng;
                                                // Nothing is logged when no trip logs are stored or
                                                // their list is empty, but the reference point has
                                                // already advanced.
                                                if (sharedPrefMgr.getLocLogs() != null &&
                                                        !"".equals(sharedPrefMgr.getLocLogs())) {
                                                    LocLogs locLogs = sharedPrefMgr.getLocLogs();
                                                    if (locLogs.getLocLogsItem() != null && locLogs.getLocLogsItem().size() > 0) {
                                                        ArrayList<LocLogsItem> locLogsItemsAL = locLogs.getLocLogsItem();
                                                        Iterator<LocLogsItem> iterator = locLogsItemsAL.iterator();
                                                        while (iterator.hasNext()) {
                                                            LocLogsItem locLogsItem = iterator.next();
                                                            Utility.printLog("MyService", "onConnected getLocLogsItem().size() " + locLogs.getLocLogsItem().size());
                                                            // The last completed booking's log is removed
                                                            // through the iterator, the only removal allowed
                                                            // during iteration. A null booking id throws here;
                                                            // the catch below takes it and drops the rest of
                                                            // this fix's update.
                                                            if (locLogsItem.getBookingId().equals(sharedPrefMgr.getLastCompletedBId())) {
                                                                iterator.remove();
                                                                continue;
                                                            } else {
                                                                // A log with no pickup yet, meaning either
                                                                // coordinate is 0, takes the current fix as its
                                                                // pickup.
                                                                if (locLogsItem.getPickupLat() == 0 || locLogsItem.getPickupLng() == 0) {
                                                                    locLogsItem.setPickupLat(currentLat);
                                                                    locLogsItem.setPickupLng(currentLng);
                                                                }
                                                                LocLogItemLatLngs locLogItemLatLngs = new LocLogItemLatLngs();
                                                                locLogItemLatLngs.setLatitude(currentLat);
                                                                locLogItemLatLngs.setLongitude(currentLng);
                                                                locLogsItem.getLatLngs().add(locLogItemLatLngs);
                                                                // For example, a log at 350.5 metres that receives a
                                                                // 120.25-metre step becomes 470.75.
                                                                locLogsItem.setDistance(locLogsItem.getDistance() + distanceDiff);
                                                                Log.i("MyService", "onConnected bid: " + locLogsItem.getBookingId() + "  Total distance: " + locLogsItem.getDistance());
                                                            }
                                                        }
                                                    // Because the pause flag is checked again here, the
                                                    // updated logs are saved only if logging is still
                                                    // unpaused at this point.
                                                    if(!VariableConstants.isToPauseLocationLogs)
                                                        sharedPrefMgr.setLogLocations(locLogs);
                                                    }
                                                }
                                            }
                                        } catch (Exception exc) {
                                            // A failure while rounding or updating is logged and
                                            // the fix is dropped, though the reference point may
                                            // already have moved.
                                            Utility.printLog("MyService", "onConnected distance Exception: " + exc);
                                        }
                                    }else{
                                        Utility.printLog("MyService", "onConnected isToPauseLocationLogs: " + VariableConstants.isToPauseLocationLogs);
                                    }
                                }
                            }
                        });

                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onDestroy() {
        // Disconnecting ends location updates. The timer fields are set only in
        // startPublishingWithTimer, so these cancels assume onStartCommand ran on this instance.
        mGoogleApiClient.disconnect();
        myTimerTask_publish.cancel();
        myTimer_publish.cancel();
        sharedPrefMgr=null;
        isMyServiceStarted=false;
        super.onDestroy();
        Utility.freeMemory();
    }
    Timer myTimer_publish ;
    TimerTask myTimerTask_publish ;

    /**
     * The timer is created only if none exists. Its task runs at once and then every 4000 ms on
     * the timer's own background thread, publishing on each run.
     */
    private void startPublishingWithTimer() {
        if(myTimer_publish==null){
        myTimer_publish = new Timer();
        myTimerTask_publish = new TimerTask() {
            @Override
            public void run() {
                myPubnub.publishLocation();
                // Starting from 1, the eighth tick sees 8, so freeMemory first runs 28 seconds
                // after start and then every 32 seconds.
                if(counter>=8){
                    Utility.freeMemory();
                    counter = 1 ;
                }else{
                    counter = counter + 1 ;
                }

            }
        };
        myTimer_publish.schedule(myTimerTask_publish, 0, 4000);
        }


    }

}
