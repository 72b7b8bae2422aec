/*
 * Runs the screen a driver sees on reaching a delivery stop. It shows the recipient's name,
 * address and booking id, a map with the driver and the drop point, and actions to call, open
 * navigation or view details. Sliding the seek bar past 75 sends a dropped status to the server.
 * On success it publishes the status event and opens SignatureActivity with the same appointment
 * and shipment objects, then finishes itself. Location fixes write the app-wide last-known
 * coordinates in VariableConstants, which the map and the navigation link read. The location
 * client and the push-cancel receiver are connected while the screen is in use and released in
 * onPause.
 */
package com.renrerex.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.pojo.UpdateShipment;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.Driver_event_manager;
import com.renrerex.utility.LocationNotifier;
import com.renrerex.utility.LocationUtil;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its header, call, map and detail views, as the LocationNotifier
 * passed to LocationUtil, and as the map-ready callback registered in initLayout.
 */
public class JobArrivedAtDlvLocAct extends FragmentActivity implements View.OnClickListener, LocationNotifier, OnMapReadyCallback {
    /**
     * Request codes tell onRequestPermissionsResult which flow asked: 100 for the call dialog, and
     * 121 for location, which onStart also uses when it adds phone state to the request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 100;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 121;
    private SeekBar seekBar;
    private TextView tvName, tvAddress, tv_booking_id;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Kept in a field between the call dialog and onRequestPermissionsResult so the call can still
     * start once a permission prompt is granted.
     */
    private Intent dialIntent;
    private SessionManager sessionManager;
    private LocationUtil locationUtilObj;
    private GoogleMap googleMap;
    /**
     * Counts permission denials for each flow and is read in onRequestPermissionsResult.
     */
    private int callPermissionCounter = 0, locationPermissionCounter = 0;
    private AppointmentsPojo appointmentsPojo;
    private ShipmentPojo shipmentPojo;
    private MyAlertDialogs myAlertDialogs;
    private ProgressDialog mDialog;
    /**
     * Marker for the driver, created in onMapReady and moved by locationUpdates; it stays null
     * until the map is ready.
     */
    private Marker pickup;
    /**
     * The location and call flows share this list: onStart replaces it, the call dialog clears it,
     * and a re-request sends whatever it holds at that moment.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_arrive_at_dlv_loc_act);
        if (getActionBar() != null)
            getActionBar().hide();
        myPermissionConstantsArrayList = new ArrayList<>();
        sessionManager = new SessionManager(this);
        myAlertDialogs = new MyAlertDialogs();
        mDialog = Utility.GetProcessDialog(this);
        // Both extras must be present, because the fields are read right away and the same objects
        // are passed on to DetailActivity and SignatureActivity.
        appointmentsPojo = (AppointmentsPojo) getIntent().getSerializableExtra("appointmentsPojo");
        shipmentPojo = (ShipmentPojo) getIntent().getSerializableExtra("SHIPMENT_DETAIL");
        // The activity is both the context and the LocationNotifier, so fixes arrive in
        // locationUpdates.
        locationUtilObj = new LocationUtil(this, this);
        initLayout();
        tv_booking_id.setText(appointmentsPojo.getBid());
        tvName.setText(shipmentPojo.getName());
        // A non-empty flat number goes in front with a space: flat "12B" and address "Main St"
        // give "12B Main St", and an empty flat gives just "Main St".
        String address = "";
        if (!"".equals(shipmentPojo.getFlat_number()))
            address = shipmentPojo.getFlat_number() + " ";
        tvAddress.setText(address + shipmentPojo.getAddress());
        // The receiver is registered only between onResume and onPause.
        filter = new IntentFilter();
        filter.addAction("com.embed.anddroidpush.push.cancel");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle bucket = intent.getExtras();
                    // Action "10" counts as a cancellation and shows the payload in a dialog that
                    // finishes this screen; other actions are only logged.
                    String action = bucket.getString("action");
                    String payload = bucket.getString("payload");
                    Log.i("JobArvdAtDlvLocAct", "Push notification action" + action);
                    if ("10".equals(action)) {
                        myAlertDialogs.adFinishCrntActivity(JobArrivedAtDlvLocAct.this, getString(R.string.oops), payload);
                    }
                } catch (Exception e) {
                    // A broadcast without extras makes getExtras return null, and the resulting
                    // exception is caught here instead of crashing the screen.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after a permission prompt or a return from the maps app,
        // reconnects the location client that onPause disconnected.
        if (hasFocus) {
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected())
                    locationUtilObj.connectGoogleApiClient();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // From API 23 the my-location layer needs a runtime grant; if checkPermission shows a
        // prompt instead, onRequestPermissionsResult enables the layer later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_LOCATION))
                googleMap.setMyLocationEnabled(true);
        } else
            googleMap.setMyLocationEnabled(true);
        LatLng aptLatLng = new LatLng(shipmentPojo.getLocation().getLat(), shipmentPojo.getLocation().getLog());
        LatLng latLng = new LatLng(VariableConstants.LATITUDE_LAST_UPDATED, VariableConstants.LONGITUDE_LAST_UPDATED);
        // The camera centres on the driver's last known position, not on the drop point, and
        // locationUpdates keeps recentring it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // Only the driver marker is stored, in pickup, so that it can be moved; the drop-point
        // marker stays fixed.
        pickup = googleMap.addMarker(new MarkerOptions().position(latLng).title("First Point").icon(BitmapDescriptorFactory.fromResource(R.drawable.new_job_map_pin_icon)));
        googleMap.addMarker(new MarkerOptions().position(aptLatLng).title(getResources().getString(R.string.secondpoint)).icon(BitmapDescriptorFactory.fromResource(R.drawable.new_job_map_pin_icon)));
    }

    private void initLayout() {
        final SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so googleMap is null until onMapReady runs, and the
        // location and permission code checks for that.
        fm.getMapAsync(this);
        Typeface openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
        llBackBtnJobDtl.setOnClickListener(this);
        LinearLayout llDetailBtn = (LinearLayout) findViewById(R.id.llDetailBtn);
        llDetailBtn.setOnClickListener(this);
        TextView tvDetailJobDtl = (TextView) findViewById(R.id.tvDetailJobDtl);
        tvDetailJobDtl.setTypeface(openSansRegular);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setTypeface(openSansRegular);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setTypeface(openSansRegular);
        tv_booking_id = (TextView) findViewById(R.id.tv_booking_id);
        tv_booking_id.setTypeface(openSansRegular);
        ImageView ivCallJobDtl = (ImageView) findViewById(R.id.ivCallJobDtl);
        ivCallJobDtl.setOnClickListener(this);
        ImageView ivMap = (ImageView) findViewById(R.id.ivMap);
        ivMap.setOnClickListener(this);
        TextView tvStatusBtn = (TextView) findViewById(R.id.tvAptStatusBtn);
        tvStatusBtn.setTypeface(openSansRegular);
        seekBar = (SeekBar) findViewById(R.id.myseek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release decides the outcome: progress 80 snaps to 100 and, with a network,
                // sends the dropped status, while 60 snaps back to 0. Without a network the bar
                // also resets to 0 and an alert is shown, so it never rests half way.
                if (seekBar.getProgress() >= 75) {
                    seekBar.setProgress(100);
                    if (Utility.isNetworkAvailable(JobArrivedAtDlvLocAct.this)) {
                        updateAptStatus(AppConstants.getAptStatus_Dropped.value);
                    } else {
                        seekBar.setProgress(0);
                        myAlertDialogs.adNotificationAlert(JobArrivedAtDlvLocAct.this, getString(R.string.oops), getString(R.string.noNetwork), false);
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for phone state and both location permissions under the location code. A new
        // location client is created and connected only when all are already granted; otherwise,
        // after the prompt, focus regain connects the client made in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_LOCATION)) {
                // Each start replaces the LocationUtil created in onCreate with a fresh one.
                locationUtilObj = new LocationUtil(this, this);
                if (locationUtilObj != null) {
                    if (!locationUtilObj.isGoogleAPIConnected())
                        locationUtilObj.connectGoogleApiClient();
                }
            }
        } else {
            locationUtilObj = new LocationUtil(this, this);
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected())
                    locationUtilObj.connectGoogleApiClient();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the cancel push is handled only while the
        // screen is in the foreground.
        if (receiver != null)
            registerReceiver(receiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        boolean isDenine = false;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                // A single non-granted entry makes the whole request count as denied.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        locationPermissionCounter++;
                        isDenine = true;
                        break;
                    }
                }
                if (isDenine) {
                    // After a denial the counter has just been incremented to at least 1, so the
                    // denied-permission dialog from AppPermissionsRunTime is shown.
                    if (locationPermissionCounter >= 1) {
                        AppPermissionsRunTime.aDialogOnPermissionDenied(this);
                        return;
                    }
                    AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_LOCATION);
                    return;
                } else {
                    // Granted before the map is ready: onMapReady enables the location layer then.
                    if (googleMap != null)
                        googleMap.setMyLocationEnabled(true);
                    return;
                }
            case PERMISSIONS_REQUEST_CALL_PHONE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        callPermissionCounter++;
                        isDenine = true;
                        break;
                    }
                }
                if (isDenine) {
                    if (callPermissionCounter >= 1) {
                        AppPermissionsRunTime.aDialogOnPermissionDenied(this);
                        break;
                    } else {
                        AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                } else {
                    // A grant completes the call that was pending from the call dialog.
                    if (dialIntent != null)
                        startActivity(dialIntent);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBackBtnJobDtl:
                onBackPressed();
                break;
            case R.id.ivCallJobDtl:
                // The call dialog appears only when the recipient has a non-empty mobile number.
                if (!"".equals(shipmentPojo.getMobile()))
                    showAlertDialogForCall(shipmentPojo.getMobile());
                break;
            case R.id.ivMap:
                startGoogleMap();
                break;
            case R.id.llDetailBtn:
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("SHIPMENT_DETAIL", shipmentPojo);
                // DetailActivity gets the shipment and the appointment's additional info as
                // separate extras.
                intent.putExtra("ADD_NOTE", appointmentsPojo.getAdditional_info());
                startActivity(intent);
                break;
        }
    }

    private void startGoogleMap() {
        // Locale.ENGLISH keeps a dot as the decimal separator: in a locale that uses commas, 12.5
        // would print as 12,500000 and break the coordinate pair. saddr is the driver's last known
        // position and daddr is the drop point.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", VariableConstants.LATITUDE_LAST_UPDATED, VariableConstants.LONGITUDE_LAST_UPDATED, shipmentPojo.getLocation().getLat(), shipmentPojo.getLocation().getLog());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets the Google Maps activity directly instead of letting the system choose a
        // handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    private void showAlertDialogForCall(final String phoneNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(phoneNo);
        builder.setNegativeButton(getResources().getString(R.string.abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored in the field so onRequestPermissionsResult can launch it when the prompt
                // is answered later.
                dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Clearing the shared list makes a re-request under the call code ask for CALL
                    // only.
                    myPermissionConstantsArrayList.clear();
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CALL);
                    if (AppPermissionsRunTime.checkPermission(JobArrivedAtDlvLocAct.this, myPermissionConstantsArrayList, PERMISSIONS_REQUEST_CALL_PHONE))
                        startActivity(dialIntent);
                } else
                    startActivity(dialIntent);
            }
        });
        AlertDialog alert = builder.create();
        // Only the two buttons can close the dialog.
        alert.setCancelable(false);
        alert.show();
    }

    private void updateAptStatus(String aptStatus) {
        mDialog.setMessage(getResources().getString(R.string.pleasewait));
        mDialog.setCancelable(false);
        // The non-cancelable progress dialog blocks the screen until the request succeeds or
        // fails.
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged, and the request is still sent with the fields added so far.
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_response", aptStatus);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_doc_remarks", "notNeeded");
            jsonObject.put("ent_amount", shipmentPojo.getFare());
            jsonObject.put("ent_pas_email", shipmentPojo.getEmail());
            jsonObject.put("ent_appnt_dt", appointmentsPojo.getApptDt());
            jsonObject.put("ent_appnt_id", appointmentsPojo.getBid());
            jsonObject.put("ent_sub_id", shipmentPojo.getSubid());
            // The request carries the session token, so only the appointment id is logged
            Log.i("JobArvdAtDlvLocAct", "JobDetailActivity request for appointment " + appointmentsPojo.getBid());
        } catch (JsonIOException e) {
            e.printStackTrace();
            Log.i("JobArvdAtDlvLocAct", " = JsonIOException " + e);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("JobArvdAtDlvLocAct", " = JSONException " + e);
        }
        OkHttpRequestMgr requestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
        // Posted to the shipment status endpoint; each callback dismisses the progress dialog
        // before doing anything else.
        requestMgr.doStringRequest(this, VariableConstants.SERVER_URL + "/Mjek/services.php/updateApptStatusForShipment", jsonObject, new OkHttpRequestMgr.OkHttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                Log.i("JobArvdAtDlvLocAct", "JobDetailActivity Response = " + result);
                updateAptStatusHandler(result);
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    // On a transport error the slider returns to 0 so the driver can slide again;
                    // no message is shown, only a log line.
                    seekBar.setProgress(0);
                }
                Log.i("JobArvdAtDlvLocAct", "JobDetailActivity Error" + error);
            }
        });
    }

    private void updateAptStatusHandler(String jsonResponse) {
        Gson gson = new Gson();
        UpdateShipment updateShipment = gson.fromJson(jsonResponse, UpdateShipment.class);
        // errFlag 0 means success; 1 means a server-reported error, which goes with errNum to the
        // shared API error handler; any other value only shows errMsg in a toast.
        int errFlag = Integer.parseInt(updateShipment.getErrFlag());
        int errNum = Integer.parseInt(updateShipment.getErrNum());
        String errMsg = updateShipment.getErrMsg();
        Log.i("JobArvdAtDlvLocAct", "jsonResponse: " + jsonResponse);
        if (errFlag == 0) {
            // On success it publishes the dropped status for this booking and sub id, marks the
            // shipment locally as dropped, and hands both objects to SignatureActivity; finish
            // removes this screen from the back stack.
            Driver_event_manager.getInstance(this).publishOrderStatus(appointmentsPojo.getBid(), shipmentPojo.getSubid(), appointmentsPojo.getPassanger_chn(), appointmentsPojo.getApptDt(), AppConstants.getAptStatus_Dropped.value);
            shipmentPojo.setStausLocal4Flow(AppConstants.getAptStatus_Dropped.value);
            Intent intent = new Intent(this, SignatureActivity.class);
            intent.putExtra("appointmentsPojo", appointmentsPojo);
            intent.putExtra("SHIPMENT_DETAIL", shipmentPojo);
            startActivity(intent);
            finish();
        } else if (errFlag == 1) {
            // Resetting the slider lets the driver try again.
            seekBar.setProgress(0);
            Utility.apiErrorResponseHandler(this, errNum, errMsg);
        } else {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This LocationNotifier callback has no effect here.
     */
    public void updatedInfo(String info) {
    }

    @Override
    public void locationUpdates(Location location) {
        // Each fix updates the app-wide last-known coordinates read by onMapReady and
        // startGoogleMap, even while the map is not ready.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        try {
            VariableConstants.LATITUDE_LAST_UPDATED = lat;
            VariableConstants.LONGITUDE_LAST_UPDATED = lng;
            // Online with a map, gestures disabled by an earlier offline fix are turned back on,
            // the camera recentres at zoom 16 and the driver marker follows. Offline, all map
            // gestures are locked.
            if (Utility.isNetworkAvailable(this) && googleMap != null) {
                if (!googleMap.getUiSettings().isScrollGesturesEnabled()) {
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
                LatLng latlng = new LatLng(lat, lng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                if (pickup != null) pickup.setPosition(latlng);
            } else if (googleMap != null) {
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location failures are ignored, and the map keeps its last position.
     */
    @Override
    public void locationFailed(String errorMsg) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the screen is in the background; onStart or regaining focus
        // reconnects them.
        if (locationUtilObj != null)
            if (locationUtilObj.isGoogleAPIConnected())
                locationUtilObj.disconnectGoogleApiClient();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Leaving without a drop resets the shared sign-screen flag and clears the shipment's
        // local flow status.
        VariableConstants.isFrmSignScreen = false;
        shipmentPojo.setStausLocal4Flow("");
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        // Fields are cleared before the framework teardown; the request callbacks check mDialog
        // for null before using the dialog or the slider.
        mDialog = null;
        seekBar = null;
        shipmentPojo = null;
        appointmentsPojo = null;
        locationUtilObj = null;
        myAlertDialogs = null;
        sessionManager = null;
        super.onDestroy();
        Utility.freeMemory();
    }
}
