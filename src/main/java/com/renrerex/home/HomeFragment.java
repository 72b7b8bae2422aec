/*
 * Runs the driver's home screen: a map, a list of the day's appointments, and two buttons that
 * switch the driver on or off the job. Creating the view starts an asynchronous map load; once the
 * map is ready, location permission is checked, a LocationUtil is connected, and the camera moves
 * to the last stored position. Each onResume fetches appointments for the current GMT date into
 * appointmentsPojos, which feeds the list adapter, the pruning of stored location logs and the map
 * markers. When the response has no appointments, the code falls back to getMasterStatus, which
 * syncs the buttons, the location service and the booking subscription. The cancel-push receiver
 * is registered in onResume and unregistered in onPause, and VariableConstants.isScreenLocked
 * follows the same pair.
 */
package com.renrerex.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.renrerex.Interfacce_manager.BookingCallack;
import com.renrerex.adapter.HomeAdapter;
import com.renrerex.driver.JobDetailActivity;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;
import com.renrerex.pojo.MasterAppointmentListPojo;
import com.renrerex.pojo.MasterAppointmentPojo;
import com.renrerex.pojo.MasterStatusResponse;
import com.renrerex.pojo.NewBookingData;
import com.renrerex.pojo.PubnubResponse;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.ApplicationController;
import com.renrerex.utility.Driver_event_manager;
import com.renrerex.utility.ForeGroundService;
import com.renrerex.utility.LocationNotifier;
import com.renrerex.utility.LocationUtil;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.SharedPrefMgr;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationNotifier so LocationUtil can deliver fixes to it, and
 * MyOnWindowFocusChangedListener so the host can pass on focus changes.
 */
public class HomeFragment extends Fragment implements LocationNotifier, MyOnWindowFocusChangedListener {

    /**
     * The map child fragment, found or created in initMap; addMarkers needs its view to wait for
     * layout.
     */
    private SupportMapFragment mSupportMapFragment;
    /**
     * Each status change sets these two as an opposite pair: one is selected and the other is not.
     */
    private Button tvAvailableText, tvnotAvailableText;
    /**
     * One progress dialog is shared by the status update, the appointment fetch and the status
     * fetch, so any of their callbacks may dismiss it. onDestroy sets it to null, so callbacks
     * check for null first.
     */
    private ProgressDialog mDialog;
    /**
     * Built in onCreate and used each time the receiver is registered in onResume.
     */
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private SessionManager sessionManager;
    private Driver_event_manager driver_manager;
    private Gson gson;
    private LocationUtil locationUtilObj;
    /**
     * Holds the latest fix as latitude and longitude. onRunTimePermissionGranted resets both to
     * -1, and locationUpdates overwrites them.
     */
    private double[] latLng = new double[2];
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * isDeninedRTPs stays true until permission is granted. showRationaleRTPs holds the rationale
     * answer for the last denied permission in a result.
     */
    private boolean isDeninedRTPs = true, showRationaleRTPs = false;
    /**
     * Ties the result delivered to onRequestPermissionsResult back to this fragment's location
     * request.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    /**
     * Filled in place by masterResponseHandler with clear and addAll, each followed by
     * notifyDataSetChanged. check2DeleteLocationLogs and addMarkers also read it.
     */
    private ArrayList<AppointmentsPojo> appointmentsPojos;
    private HomeAdapter homeAdapter;
    /**
     * Null until onMapReady runs. addDriverMarker, addMarkers and the marker helpers use it
     * without a check, so they may only run after the map is ready.
     */
    private GoogleMap googleMapHomeFrag;
    /**
     * Loaded in initializeViews and used only by the completion popup in onResume.
     */
    private Typeface openSansRegular;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When focus returns, the client reconnects only if a LocationUtil exists, and one exists
        // only after permission was granted.
        if (hasFocus) {
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = Utility.GetProcessDialog(getActivity());
        sessionManager = new SessionManager(getActivity());
        driver_manager = Driver_event_manager.getInstance(getActivity());
        gson = new Gson();
        filter = new IntentFilter();
        // The receiver gets only this broadcast action.
        filter.addAction("com.embed.anddroidpush.push.cancel");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // If the intent has no extras, bucket is null and getString throws. The catch
                    // below logs it and the broadcast is ignored.
                    Bundle bucket = intent.getExtras();
                    String action = bucket.getString("action");
                    String payload = bucket.getString("payload");
                    Log.i("HomeFrag", "Push notification action" + action);
                    // Only action "10" shows a dialog, with the payload as its message. Pressing
                    // OK in it refetches the appointments.
                    if ("10".equals(action))
                        showADialogCancel(getResources().getString(R.string.oops), payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_homescreen, null);
        // initMap only starts the asynchronous map load, so the views are wired immediately after,
        // before the map exists.
        initMap();
        initializeViews(inflater, view);
        return view;
    }

    /**
     * Looks for the map in the child fragment manager. If none is found, it creates one and puts
     * it into the container with a transaction. It then registers the ready callback.
     */
    private void initMap() {
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeFragHeader);
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            // commit only schedules the transaction. getMapAsync below still waits with its
            // callback until the map is ready.
            fragmentTransaction.replace(R.id.mapHomeFragHeader, mSupportMapFragment).commit();

        }
        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The gestures are set first. The permission check comes last because its
                    // granted path ends in addDriverMarker, which needs googleMapHomeFrag to be
                    // set.
                    if (googleMap != null) {
                        googleMapHomeFrag = googleMap;
                        googleMapHomeFrag.getUiSettings().setAllGesturesEnabled(true);
                        googleMapHomeFrag.getUiSettings().setScrollGesturesEnabled(true);
                        googleMapHomeFrag.getUiSettings().setCompassEnabled(false);
                        googleMapHomeFrag.getUiSettings().setMapToolbarEnabled(false);
                        checkAndRequestRunTimePermissions();
                    }
                }
            });
        }
    }

    /**
     * On API 23 and above, AppPermissionsRunTime checks fine and coarse location. Only when it
     * returns true does setup go on here; otherwise the flow continues in
     * onRequestPermissionsResult under REQUEST_CODE_PERMISSION_MULTIPLE. Below API 23 the setup
     * goes straight through.
     */
    private void checkAndRequestRunTimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<AppPermissionsRunTime.MyPermissionConstants>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (AppPermissionsRunTime.checkPermission(getActivity(), myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                if (googleMapHomeFrag != null) {
                    // Clearing removes any earlier markers before the my-location layer is turned
                    // on.
                    googleMapHomeFrag.clear();
                    googleMapHomeFrag.setMyLocationEnabled(true);
                }
                onRunTimePermissionGranted();
            }
        } else {
            if (googleMapHomeFrag != null) {
                googleMapHomeFrag.clear();
                googleMapHomeFrag.setMyLocationEnabled(true);
            }
            onRunTimePermissionGranted();
        }
    }

    /**
     * Entered from both granted paths and from onRunTimePermissionDenied when nothing was denied.
     * The LocationUtil is created once, with this fragment as its notifier, and later calls only
     * reconnect it.
     */
    private void onRunTimePermissionGranted() {
        isDeninedRTPs = false;
        // -1 marks that there is no fix yet. locationUpdates also treats -1 or 0 on either
        // coordinate as not found.
        latLng[0] = -1;
        latLng[1] = -1;
        if (locationUtilObj == null) {
            locationUtilObj = new LocationUtil(getActivity(), this);
            locationUtilObj.connectGoogleApiClient();
        } else if (!locationUtilObj.isGoogleAPIConnected()) {
            locationUtilObj.connectGoogleApiClient();
        }

        // Because latLng was just reset, the camera uses the VariableConstants coordinates saved
        // by an earlier locationUpdates.
        addDriverMarker();

    }

    /**
     * Sets the map type and controls, then moves the camera to the last stored driver position at
     * zoom 12. It adds no marker.
     */
    private void addDriverMarker() {
        googleMapHomeFrag.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
        googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
        LatLng driverLatLng = new LatLng(VariableConstants.LATITUDE_LAST_UPDATED, VariableConstants.LONGITUDE_LAST_UPDATED);
        // moveCamera jumps at once, without animating.
        googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng, 12));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_PERMISSION_MULTIPLE) {
            if (grantResults.length > 0) {
                isDeninedRTPs = false;
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isDeninedRTPs = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // shouldShowRequestPermissionRationale returns false after "don't ask
                            // again", which sends the user to the denied dialog rather than a new
                            // request.
                            showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                        }
                    }
                }
                onRunTimePermissionDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * There are three outcomes: nothing denied goes on as granted; denied without rationale shows
     * AppPermissionsRunTime's denied dialog; denied with rationale asks again.
     */
    private void onRunTimePermissionDenied() {
        if (isDeninedRTPs) {
            if (!showRationaleRTPs) {
                AppPermissionsRunTime.aDialogOnPermissionDenied(getActivity());
            } else {
                // Re-requests the same two permissions under the same request code, so the result
                // comes back through onRequestPermissionsResult again.
                AppPermissionsRunTime.checkPermission(getActivity(), myPermissionConstantsArrayList,
                        REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        } else {
            onRunTimePermissionGranted();
        }
    }

    @Override
    public void updatedInfo(String info) {

    }

    @Override
    public void locationUpdates(Location location) {
        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();
        if (latLng[0] == -1 || latLng[0] == 0 || latLng[1] == -1 || latLng[1] == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.locationNotFound), Toast.LENGTH_LONG).show();
        } else {
            VariableConstants.LATITUDE_LAST_UPDATED = latLng[0];
            VariableConstants.LONGITUDE_LAST_UPDATED = latLng[1];
        }

    }

    @Override
    public void locationFailed(String message) {
        Utility.printLog("HomeFrag Location Info Location Failed" + message);
    }

    /**
     * Wires the two status buttons and the appointment list. The adapter starts on an empty list
     * that later fetches fill.
     */
    private void initializeViews(LayoutInflater inflater, View view) {

        openSansRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/OpenSans-Regular.ttf");

        tvAvailableText = (Button) view.findViewById(R.id.tvAvailableText);
        tvAvailableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a driver who is not on the job can send the on-job status. The buttons
                // change only after the server confirms, in updateMasterStatusHandler.
                if (!sessionManager.getIsDriverOnJob())
                    updateMasterStatus(AppConstants.getOnTheJob.value);
            }
        });

        tvnotAvailableText = (Button) view.findViewById(R.id.tvnotAvailableText);
        tvnotAvailableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the mirror case: only a driver on the job can send the off-job status.
                if (sessionManager.getIsDriverOnJob())
                    updateMasterStatus(AppConstants.getOffTheJob.value);
            }
        });


        View header = inflater.inflate(R.layout.frag_home_lv_header, null);
        ListView request_listview = (ListView) view.findViewById(R.id.request_listview);
        // The header goes in before setAdapter and is not selectable, so it takes no item clicks.
        request_listview.addHeaderView(header, null, false);
        appointmentsPojos = new ArrayList<>();

        homeAdapter = new HomeAdapter(getActivity(), appointmentsPojos);
        request_listview.setAdapter(homeAdapter);

        request_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view,
                                                                            int position, long id) {
                                                        // With a header present, the parent's
                                                        // getItemAtPosition already accounts for the offset.
                                                        // Position 1 returns the first appointment.
                                                        AppointmentsPojo appointmentsListPojo = (AppointmentsPojo) parent.getItemAtPosition(position);
                                                        Intent intent = new Intent(getActivity(), JobDetailActivity.class);
                                                        // putExtra takes the object only as Serializable or
                                                        // Parcelable, so AppointmentsPojo has to stay one
                                                        // for JobDetailActivity to receive it.
                                                        intent.putExtra("APPOINTMENT_DETAIL", appointmentsListPojo);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                                                    }
                                                }
        );


    }

    /**
     * Shows a non-cancelable dialog and posts the session token, device id, requested status and
     * GMT time. A successful response goes to updateMasterStatusHandler. A network error only
     * dismisses the dialog and logs, so the buttons and services stay as they were.
     */
    private void updateMasterStatus(final String masterStatus) {
        mDialog.setMessage(getResources().getString(R.string.updatingStatus));
        mDialog.setCancelable(false);
        mDialog.show();
        String currentGmtTime = Utility.getCurrentGmtTime();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_status", masterStatus);
            jsonObject.put("ent_date_time", currentGmtTime);

            OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
            okHttpRequestMgr.doStringRequest(getActivity(), VariableConstants.SERVER_URL + "/app/services.php/updateMasterStatus", jsonObject, new OkHttpRequestMgr.OkHttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    updateMasterStatusHandler(result);
                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Error" + error);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Only errFlag 0 with errNum 69 changes anything. The new state is the opposite of the stored
     * on-job flag, not a value read from the response. errFlag 1 goes to the shared API error
     * handler, other flags show errMsg, and JSON errors are logged.
     */
    private void updateMasterStatusHandler(String rcvdJsonResponse) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                int errFlag = jsnResponse.getInt("errFlag");
                String errMsg = jsnResponse.getString("errMsg");
                Utility.printLog("HomeFrag updateMasterStatusHandler" + " errorNum : " + errNum + " errorFlag:" + errFlag + "  errorMsg: " + errMsg);
                if (errFlag == 0) {
                    if (errNum == 69) {
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                        // For example, if the stored flag is true, the driver goes off the job:
                        // the buttons swap, the location service stops, the booking subscription
                        // ends and the location client disconnects.
                        if (sessionManager.getIsDriverOnJob()) {
                            sessionManager.setIsDriverOnJob(false);
                            tvAvailableText.setSelected(false);
                            tvnotAvailableText.setSelected(true);

                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            driver_manager.unsubscribePubnub();
                            if (locationUtilObj != null) {
                                if (locationUtilObj.isGoogleAPIConnected()) {
                                    locationUtilObj.disconnectGoogleApiClient();
                                }
                            }


                        } else {
                            sessionManager.setIsDriverOnJob(true);
                            tvAvailableText.setSelected(true);
                            tvnotAvailableText.setSelected(false);

                            // The on-job branch mirrors the off-job one: it starts the location
                            // service, subscribes bookingCallack for pushed bookings, and
                            // reconnects the location client if it is down.
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            driver_manager.subscribe(bookingCallack);
                            if (locationUtilObj != null) {
                                if (!locationUtilObj.isGoogleAPIConnected()) {
                                    locationUtilObj.connectGoogleApiClient();
                                }
                            }
                        }
                    }
                } else if (errFlag == 1) {
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                } else {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Utility.printLog("HomeFrag updateMasterStatusHandler" + " exception : " + e);
            }
        } else {
            Utility.printLog("HomeFrag updateMasterStatusHandler" + " rcvdJsonResponse == null or empty");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (driver_manager == null) {
            driver_manager = Driver_event_manager.getInstance(getActivity());
        }
        if (locationUtilObj != null) {
            if (!locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }
        // Paired with onPause, which sets it back to true.
        VariableConstants.isScreenLocked = false;
        if (receiver != null) {
            // Registered on each resume and matched by the unregister in onPause, so it is never
            // registered twice.
            getActivity().registerReceiver(receiver, filter);
        }
        if (Utility.isNetworkAvailable(getActivity())) {
            mDialog.setMessage(getResources().getString(R.string.pleasewait));
            mDialog.setCancelable(false);
            mDialog.show();
            getMasterAppointment();
        } else {
            MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
            myAlertDialogs.adNotificationAlert(getActivity(),
                    getString(R.string.oops),
                    getString(R.string.noNetwork), false);
        }

        // A stored completion status of 1 shows a popup with the fare, booking id and sub id. Only
        // its OK button can close it.
        if (sessionManager.getJobCompletionStatus() == 1) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.deliverd_popup);
            dialog.setCancelable(false);
            TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
            TextView tv_currency = (TextView) dialog.findViewById(R.id.tv_currency);
            TextView tv_booking_id = (TextView) dialog.findViewById(R.id.tv_booking_id);
            TextView tv_sub_booking_id = (TextView) dialog.findViewById(R.id.tv_sub_booking_id);

            tv_currency.setTypeface(openSansRegular);
            tv_booking_id.setTypeface(openSansRegular);
            tv_sub_booking_id.setTypeface(openSansRegular);


            // The fare string is formatted by convertToIndonesianCurrency. A fare that is empty or
            // not a number makes that call throw here, inside onResume.
            tv_currency.setText(convertToIndonesianCurrency(sessionManager.getFare()));
            tv_booking_id.setText(sessionManager.getBid());
            tv_sub_booking_id.setText(sessionManager.getSubId());

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing the ids and resetting the status to 0 keeps the popup from showing
                    // again on the next resume.
                    sessionManager.setBid("");
                    sessionManager.setSubId("");
                    sessionManager.setJobCompletionStatus(0);
                    dialog.dismiss();
                }
            });

            // The dialog was just built and never shown, so this check always passes.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }


        Utility.freeMemory();
    }

    /**
     * Formats the value with the currency instance for the Indonesian locale. Parsing through
     * BigDecimal keeps the decimal string exact, and a value that is not a number throws
     * NumberFormatException to the caller.
     */
    private String convertToIndonesianCurrency(String value) {

        Locale indonesian = new Locale("in", "ID");
        NumberFormat numberFormatIndonesian = NumberFormat.getCurrencyInstance(indonesian);
        String strResult = numberFormatIndonesian.format(new BigDecimal(value));

        Log.d("check", "first one: Currency Format: " + strResult);
        return strResult;

    }

    /**
     * Asks the server for the driver's status. masterResponseHandler calls it when there are no
     * appointments to show. A network error or a request-building error only dismisses the
     * progress dialog.
     */
    private void getMasterStatus() {

        String currentGmtTime = Utility.getCurrentGmtTime();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_date_time", currentGmtTime);
            Utility.printLog("HomeFragment Request date_time = " + currentGmtTime);

            OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
            okHttpRequestMgr.doStringRequest(getActivity(), VariableConstants.SERVER_URL + "/app/services.php/getMasterStatus", jsonObject, new OkHttpRequestMgr.OkHttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.i("HomeFrag", "getMasterStatus: " + result);
                    getMasterStatusHandler(result);
                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateMasterStatusHandler, it takes the state from the server: when errFlag is 0 and
     * errNum is 114, a status equal to the on-job value turns everything on, and any other status
     * turns everything off. errFlag 1 goes to the shared error handler. Parse failures and empty
     * results dismiss the dialog.
     */
    private void getMasterStatusHandler(String result) {
        if (result != null && !"".equals(result)) {
            try {
                MasterStatusResponse masterStatusResponse = gson.fromJson(result, MasterStatusResponse.class);
                // A missing or non-numeric errNum or errFlag makes parseInt throw, and the catch
                // below handles it.
                int errNum = Integer.parseInt(masterStatusResponse.getErrNum());
                int errFlag = Integer.parseInt(masterStatusResponse.getErrFlag());
                String errMsg = masterStatusResponse.getErrMsg();
                if (errFlag == 0) {
                    if (errNum == 114) {
                        if (AppConstants.getOnTheJob.value.equals(masterStatusResponse.getStatus())) {
                            sessionManager.setIsDriverOnJob(true);
                            tvAvailableText.setSelected(true);
                            tvnotAvailableText.setSelected(false);
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            driver_manager.subscribe(bookingCallack);
                            if (locationUtilObj != null) {
                                if (!locationUtilObj.isGoogleAPIConnected()) {
                                    locationUtilObj.connectGoogleApiClient();
                                }
                            }
                        } else {
                            sessionManager.setIsDriverOnJob(false);
                            tvAvailableText.setSelected(false);
                            tvnotAvailableText.setSelected(true);
                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            driver_manager.unsubscribePubnub();
                            if (locationUtilObj != null) {
                                if (locationUtilObj.isGoogleAPIConnected()) {
                                    locationUtilObj.disconnectGoogleApiClient();
                                }
                            }
                        }
                    }
                } else if (errFlag == 1) {
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                }
            } catch (Exception e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                e.printStackTrace();
            }

        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }


    private void getMasterAppointment() {
        String currentGmtTime = Utility.getCurrentGmtTime();
        // The text before the first space, the date, is sent as ent_appnt_dt. A time string
        // without a space would send all of it.
        String[] currentDate = currentGmtTime.split(" ");
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_appnt_dt", currentDate[0]);
            jsonObject.put("ent_date_time", currentGmtTime);
            Log.i("HomeFrag ", "getMasterAppointment request date : " + currentDate[0]);
            OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
            okHttpRequestMgr.doStringRequest(getActivity(), VariableConstants.SERVER_URL + "/app/services.php/getMasterAppointments",
                    jsonObject, new OkHttpRequestMgr.OkHttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Logs the raw answer before parsing it.
                            Log.i("HomeFrag ", "getMasterAppointment result: " + result);
                            try {
                                masterResponseHandler(result);
                            } catch (Exception e) {
                                // an unreadable answer is handled as a failed request
                                onError(e.toString());
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();

                            }
                        }
                    });
        } catch (JSONException e) {
            if (mDialog != null) {
                mDialog.dismiss();

            }
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared before the error check, so stale items disappear even when the response
     * is an error. When errFlag is 0 and errNum is 31, each group's appointments are appended, and
     * each empty group triggers its own getMasterStatus. For example, groups of 2, 0 and 3 give a
     * list of 5 and one status call. Any other answer calls getMasterStatus, and errFlag 1 also
     * clears the stored published bid.
     */
    private void masterResponseHandler(String result) {
        MasterAppointmentPojo masterAppointmentPojo = gson.fromJson(result, MasterAppointmentPojo.class);
        appointmentsPojos.clear();
        // Notifying right after the clear stops the list from showing items that were removed.
        homeAdapter.notifyDataSetChanged();
        int errFlag = Integer.parseInt(masterAppointmentPojo.getErrFlag());
        int errNum = Integer.parseInt(masterAppointmentPojo.getErrNum());
        String errMsg = masterAppointmentPojo.getErrMsg();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (errFlag == 0 && errNum == 31) {
            final ArrayList<MasterAppointmentListPojo> masterAppointmentListPojos = new ArrayList<MasterAppointmentListPojo>();
            // If getAppointments returns null, addAll throws. The caller catches it and treats it
            // as onError.
            masterAppointmentListPojos.addAll(masterAppointmentPojo.getAppointments());
            if (masterAppointmentListPojos.size() > 0) {
                for (MasterAppointmentListPojo masterAptsPojoItem : masterAppointmentListPojos) {
                    if (masterAptsPojoItem.getAppt().size() > 0) {
                        appointmentsPojos.addAll(masterAptsPojoItem.getAppt());
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        getMasterStatus();
                    }
                }
                // pruned once every group is in the list, so no later group's logs go
                if (appointmentsPojos.size() > 0) {
                    check2DeleteLocationLogs();
                }
                // Markers are drawn only when the first group has appointments. The Handler posts
                // addMarkers as a separate message on the main looper, so it runs after this
                // method returns.
                if (masterAppointmentListPojos.get(0).getAppt().size() > 0) {
                    Handler mHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            addMarkers();
                        }
                    };
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                }
            }
        } else {
            // An error response still refreshes the status, so the buttons and services match the
            // server.
            getMasterStatus();
            if (errFlag == 1) {
                sessionManager.setBidPublish("");
                Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
            }
        }
    }

    /**
     * Removes each stored location log whose booking id matches no bid in appointmentsPojos, then
     * saves the rest. For example, logs for bookings A and B with only A listed leave just A.
     * VariableConstants.isToPauseLocationLogs is raised while the edit runs.
     */
    private void check2DeleteLocationLogs() {
        VariableConstants.isToPauseLocationLogs = true;
        SharedPrefMgr sharedPrefMgr = new SharedPrefMgr(getActivity());
        if (sharedPrefMgr.getLocLogs() != null && !"".equals(sharedPrefMgr.getLocLogs())) {
            boolean isOrderAvailable;
            LocLogs locationLogs = sharedPrefMgr.getLocLogs();
            // Removing through the iterator lets items go during the loop without a
            // ConcurrentModificationException.
            Iterator<LocLogsItem> iterator = locationLogs.getLocLogsItem().iterator();
            while (iterator.hasNext()) {
                isOrderAvailable = false;
                LocLogsItem locLogsItem = iterator.next();
                for (AppointmentsPojo appointmentsPojo : appointmentsPojos) {
                    // The search stops at the first appointment with a matching bid, so a log is
                    // kept if any one appointment matches.
                    if (locLogsItem.getBookingId().equals(appointmentsPojo.getBid())) {
                        isOrderAvailable = true;
                        break;
                    }
                }
                if (!isOrderAvailable) {
                    iterator.remove();
                }
            }
            // The pruned logs are written back whole, replacing what was stored.
            sharedPrefMgr.setLogLocations(locationLogs);
        }
        VariableConstants.isToPauseLocationLogs = false;
    }


    /**
     * Waits for a global layout of the map view, because newLatLngBounds with padding needs the
     * map to have a size. Every appointment adds a green pickup marker and every shipment a yellow
     * drop marker, and all of them extend one bounds. The listener is removed only once the camera
     * move succeeds.
     */
    private void addMarkers() {

        final  View mapView = mSupportMapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    // the markers of an earlier load go first
                    googleMapHomeFrag.clear();
                    LatLngBounds.Builder bld = new LatLngBounds.Builder();
                    for (int i = 0; i < appointmentsPojos.size(); i++) {

                        AppointmentsPojo item = appointmentsPojos.get(i);
                        // Pickup coordinates arrive as strings and are parsed. Drop coordinates
                        // below are already numbers.
                        LatLng pickupLatlng = new LatLng(Double.parseDouble(item.getApptLat()),
                                Double.parseDouble(item.getApptLong()));
                        bld.include(pickupLatlng);
                        addPickUpMarkers(pickupLatlng, i);

                        if (item.getShipment().size() > 0) {
                            for (int j = 0; j < item.getShipment().size(); j++) {

                                LatLng dropLatlng = new LatLng(item.getShipment().get(j).getLocation().getLat(), item.getShipment().get(j).getLocation().getLog());
                                bld.include(dropLatlng);
                                // The indexes go into the title: the second shipment of the first
                                // appointment is "Drop(0,1)".
                                addDropMarkers(dropLatlng, i, j);

                            }
                        }
                    }

                    try {
                        // With an empty list the builder has no points and build throws. The catch
                        // leaves the listener in place, so it tries again on the next layout.
                        LatLngBounds bounds = bld.build(); //Make the camera encompass all markers.
                        googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 65));
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void addPickUpMarkers(final LatLng latLng, int pIndex) {
        // The title carries the appointment's list index, so the first is "Pickup(0)".
        googleMapHomeFrag.addMarker(new MarkerOptions().position(latLng)
                .title("Pickup" + "(" + pIndex + ")").snippet(null).alpha(1.0f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
    }

    private void addDropMarkers(LatLng dropLatLngs, int pIndex, int dIntex) {

        // The title carries the appointment index and then the shipment index.
        googleMapHomeFrag.addMarker(new MarkerOptions().position(dropLatLngs)
                .title("Drop" + "(" + pIndex + "," + dIntex + ")").snippet(null).alpha(1.0f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

    }

    /**
     * A dialog that cannot be cancelled, with one button. Pressing it refetches appointments, so
     * the list and markers are rebuilt from the server.
     */
    public void showADialogCancel(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getActivity().getResources().getString(R.string.okbuttontext),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMasterAppointment();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    //Stores a newly pushed booking when its id is newer than the last received one
    BookingCallack bookingCallack = new BookingCallack() {
        // Only pushes with action "11" or "51" are handled. A booking is stored only when no id
        // was received before, or when its id is numerically greater than the last one. For
        // example, with a last id of 120, an id of 118 is ignored and 121 is stored and becomes
        // the last id. A non-numeric id throws, and the catch below takes it.
        @Override
        public void onSuccess(String message) {
            Gson gson = new Gson();
            PubnubResponse pubnubResponse = gson.fromJson(message, PubnubResponse.class);

            try {
                if ("11".equals(pubnubResponse.getA()) || "51".equals(pubnubResponse.getA())) {

                    String aptDateTime, email, bookingId;
                    aptDateTime = pubnubResponse.getDt();
                    email = pubnubResponse.getE();
                    bookingId = pubnubResponse.getBid();
                    if ("".equals(sessionManager.getLastRcvdOrderID()) || Long.parseLong(bookingId) > Long.parseLong(sessionManager.getLastRcvdOrderID())) {
                        sessionManager.setLastRcvdOrderID(bookingId);
                        NewBookingData newBookingData = new NewBookingData();
                        newBookingData.setEmail(email);
                        newBookingData.setAptDateTime(aptDateTime);
                        newBookingData.setNo_del("0");
                        newBookingData.setAddr(pubnubResponse.getAdr1());
                        newBookingData.setBid(bookingId);
                        // The receive time is stored in milliseconds with the booking.
                        newBookingData.setRcvdSysMiliSec(System.currentTimeMillis());
                        sessionManager.setNewBookingsData(newBookingData);
                        // Raises the static flag. Nothing in this class reads it.
                        VariableConstants.gotNewBooking = true;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String message) {

        }
    };


    @Override
    public void onPause() {
        super.onPause();
        VariableConstants.isScreenLocked = true;
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (locationUtilObj != null) {
            if (locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.disconnectGoogleApiClient();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // released here, not with the view: onCreate made them, and a new view reuses them
        receiver = null;
        filter = null;
        // Callbacks that finish after this find mDialog null, which is why each one checks it
        // before dismissing.
        mDialog = null;
        sessionManager = null;
        driver_manager = null;
        super.onDestroy();
        Utility.freeMemory();
    }

    /**
     * Sends the start-foreground action to ForeGroundService. Nothing in this class calls it.
     */
    public void mStartService() {
        Intent startIntent = new Intent(getActivity(), ForeGroundService.class);
        startIntent.setAction(AppConstants.ACTION.STARTFOREGROUND_ACTION);
        getActivity().startService(startIntent);
    }

    /**
     * The stop request is also sent through startService, so the service receives the stop action
     * as a command instead of being stopped directly.
     */
    public void mStopService() {
        Intent stopIntent = new Intent(getActivity(), ForeGroundService.class);
        stopIntent.setAction(AppConstants.ACTION.STOPFOREGROUND_ACTION);
        getActivity().startService(stopIntent);
    }

}
