/*
 * Captures a receiver's signature for one shipment, stores it as a JPEG, uploads it and reports
 * the shipment as completed to the server. Signing on the pad and releasing the slider near its
 * end starts the chain: runtime permissions on newer Android, then proceedToSaveSignature, which
 * validates the receiver fields, starts an address lookup for the current position, writes the
 * file and uploads it. A successful upload calls updateAptStatus, which merges the intent's
 * appointment and shipment data, the stored location log for the booking and the looked-up drop
 * address into one JSON request. updateAptStatusHandler reads the reply and, on success, advances
 * or removes the booking's location log, fills the session and restarts MainActivity in a new
 * task. dropAdrs is shared state set by the two background geocoding tasks and read by
 * updateAptStatus, and VariableConstants.isToPauseLocationLogs is raised while the completion is
 * being reported.
 */
package com.renrerex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.renrerex.home.MainActivity;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.GeocodingResponse;
import com.renrerex.pojo.LocLogItemLatLngs;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;
import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.pojo.UpdateShipment;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.Driver_event_manager;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.SharedPrefMgr;
import com.renrerex.utility.UploadAmazonS3;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureActivity extends Activity {

    private SignaturePad mSignaturePad;
    private TextView tvClear, tvJobCompleted;

    private ProgressDialog pDialog;
    private SeekBar seekBar;
    private Gson gson;

    private Geocoder geocoder;
    private LocLogs locLogs;

    private UploadAmazonS3 uploadAmazonS3;

    private EditText et_name, et_phone;

    private AppointmentsPojo appointmentsPojo;
    private ShipmentPojo shipmentPojo;
    /**
     * JPEG written by addSignatureToGallery, uploaded by uploadToAmazon and deleted once the
     * server accepts the completion.
     */
    private File takenNewSignature;

    /**
     * Built once in onCreate from the current time, so every save and upload made by one screen
     * instance reuses this name and the same upload key.
     */
    private String newSignatureName = "";
    /**
     * Set only by the upload success callback and sent as ent_signature_img.
     */
    private String urlString = "";

    private SessionManager sessionManager;
    private SharedPrefMgr sharedPrefMgr;

    /**
     * Lets an upload success call updateAptStatus; updateAptStatus clears it when it starts
     * building a request and sets it back to true only when it returns early because the drop
     * address is still unknown.
     */
    boolean isUpdateStatus = true;
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Incremented before it is tested in onRequestPermissionsResult, so the first denied result
     * already makes it 1 and shows the denial dialog.
     */
    private int multiplePermissionCounter = 0;
    /**
     * Request code that onRequestPermissionsResult matches to resume the save after the permission
     * prompt.
     */
    private int REQUEST_CODE_PERMISSION_MULTIPLE = 123;

    /**
     * Empty until a geocoding task's onPostExecute stores a result; for a booking with a location
     * log, updateAptStatus will not send the request while this is still empty.
     */
    private String dropAdrs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_content);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        sessionManager = new SessionManager(this);
        uploadAmazonS3 = UploadAmazonS3.getInstance(this, "YOUR_COGNITO_IDENTITY_POOL_ID");

        // Both objects come from serializable intent extras, and shipmentPojo is dereferenced a
        // few lines below, so the SHIPMENT_DETAIL extra must be present or onCreate throws.
        appointmentsPojo = (AppointmentsPojo) getIntent().getSerializableExtra("appointmentsPojo");
        shipmentPojo = (ShipmentPojo) getIntent().getSerializableExtra("SHIPMENT_DETAIL");
        newSignatureName = "mjek_" + System.currentTimeMillis() + ".jpg";

        initializeViews();

        // Receiver name and phone are prefilled from the shipment but stay editable; isValueAdded
        // checks the edited values.
        et_name.setText(shipmentPojo.getName());
        et_phone.setText(shipmentPojo.getMobile());

        gson = new Gson();
        locLogs = new LocLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Binds the views, applies one font loaded from assets to each text view, and wires the back
     * button, signature pad, clear button and slider listeners.
     */
    private void initializeViews() {

        Typeface openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        TextView tvTotalBillTitle = (TextView) findViewById(R.id.tvTotalBillTitle);
        tvTotalBillTitle.setTypeface(openSansRegular);

        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setTypeface(openSansRegular);

        TextView tvTotalCharge = (TextView) findViewById(R.id.tvTotalCharge);
        tvTotalCharge.setTypeface(openSansRegular);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setTypeface(openSansRegular);

        TextView tvSignConfTitle = (TextView) findViewById(R.id.tvSignConfTitle);
        tvSignConfTitle.setTypeface(openSansRegular);

        tvClear = (TextView) findViewById(R.id.tvClear);
        tvClear.setTypeface(openSansRegular);

        tvJobCompleted = (TextView) findViewById(R.id.tvJobCompleted);
        tvJobCompleted.setTypeface(openSansRegular);

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // The pad drives the enabled state of the clear and complete views: drawing enables both,
        // clearing disables both.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                tvJobCompleted.setEnabled(true);
                tvClear.setEnabled(true);
            }

            @Override
            public void onClear() {
                tvJobCompleted.setEnabled(false);
                tvClear.setEnabled(false);
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        seekBar = (SeekBar) findViewById(R.id.myseek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The slider acts as a swipe-to-confirm control: releasing at 75 or more snaps it
                // to 100 and starts the save, for example 80 becomes 100, while releasing at 60
                // sends it back to 0.
                if (seekBar.getProgress() >= 75) {
                    seekBar.setProgress(100);

                    // From API 23 the phone-state and storage permissions are checked first; when
                    // checkPermission returns false nothing more happens here, and the save
                    // resumes from onRequestPermissionsResult under
                    // REQUEST_CODE_PERMISSION_MULTIPLE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myPermissionConstantsArrayList = new ArrayList<>();
                        myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                        myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
                        myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                        if (AppPermissionsRunTime.checkPermission(SignatureActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                            // An empty pad resets the slider so the driver can try again after
                            // signing.
                            if (!mSignaturePad.isEmpty()) {
                                proceedToSaveSignature();
                            } else {
                                seekBar.setProgress(0);
                                Toast.makeText(SignatureActivity.this, "Please add signature", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (!mSignaturePad.isEmpty()) {
                            proceedToSaveSignature();
                        } else {
                            seekBar.setProgress(0);
                            Toast.makeText(SignatureActivity.this, "Please add signature", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_MULTIPLE) {
            boolean isDenine = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenine = true;
                    multiplePermissionCounter++;
                    break;
                }
            }

            if (isDenine) {
                // With the counter raised just above, a denial shows the permission-denied dialog
                // rather than asking again.
                if (multiplePermissionCounter >= 1) {
                    AppPermissionsRunTime.aDialogOnPermissionDenied(this);
                } else {
                    AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE);
                }
            } else {
                proceedToSaveSignature();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Order matters: name and phone are validated first, then the pad, then the address lookup is
     * started so it runs while the file is written and uploaded. On a validation failure or
     * missing network only a message is shown, and the slider is left where it is.
     */
    private void proceedToSaveSignature() {
        if (isValueAdded()) {
            if (!mSignaturePad.isEmpty()) {

                // Coordinates travel as strings; BackgroundGetAddress parses them back with
                // Double.parseDouble.
                String[] params = {VariableConstants.LATITUDE_LAST_UPDATED + "", VariableConstants.LONGITUDE_LAST_UPDATED + ""};
                new BackgroundGetAddress().execute(params);

                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                if (addSignatureToGallery(signatureBitmap)) {

                    if (Utility.isNetworkAvailable(this)) {
                        uploadToAmazon();
                    } else {
                        MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
                        myAlertDialogs.adNotificationAlert(SignatureActivity.this, getString(R.string.oops), getString(R.string.noNetwork), false);
                    }

                } else {
                    Toast.makeText(this, "Unable to store the signature", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please add signature", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the trimmed values, so whitespace-only input counts as empty; the name is checked
     * first, so one call shows at most one message.
     */
    private boolean isValueAdded() {
        boolean isValid = false;
        String name = et_name.getText().toString().trim();
        String number = et_phone.getText().toString().trim();

        if (!(name.length() > 0)) {
            Toast.makeText(this, R.string.shipment_name, Toast.LENGTH_SHORT).show();
        } else if (!(number.length() > 0)) {
            Toast.makeText(this, R.string.validate_contactNo, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Returns true only when the JPEG was written without an IOException; the media scanner
     * broadcast makes the new file visible to gallery apps. takenNewSignature is assigned before
     * the write, even when the write then fails.
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            takenNewSignature = new File(getAlbumStorageDir(), newSignatureName);
            saveBitmapToJPG(signature, takenNewSignature);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(takenNewSignature);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public File getAlbumStorageDir() {
        // Signature folder on external storage when mounted, otherwise in internal files
        String state = Environment.getExternalStorageState();
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // Both branches use the same relative folder path under a different root.
            file = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/Signatures/");
        } else
        {
            file = new File(getFilesDir() + "/Driver/Media/Images/Signatures/");
        }
        // If the folder cannot be created, the FileOutputStream in saveBitmapToJPG throws and
        // addSignatureToGallery returns false.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * JPEG has no alpha channel, so the pad bitmap is first drawn over an opaque white bitmap of
     * the same size, then compressed at quality 80 into the target file.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    /**
     * The progress dialog is created once, non-cancelable, and reused on later attempts; it is
     * dismissed by the upload callbacks or right away when the file is missing.
     */
    private void uploadToAmazon() {

        if (pDialog == null) {
            pDialog = Utility.GetProcessDialog(SignatureActivity.this);
            pDialog.setCancelable(false);
        }
        pDialog.setMessage(getResources().getString(R.string.pleaseWait));
        pDialog.show();

        if (takenNewSignature.exists()) {

            uploadAmazonS3 = UploadAmazonS3.getInstance(SignatureActivity.this, "YOUR_COGNITO_IDENTITY_POOL_ID");
            // The file is stored under the Signature/ prefix with the same name, matching the URL
            // assembled in the success callback.
            uploadAmazonS3.Upload_data(VariableConstants.BUCKET_NAME, "Signature/" + newSignatureName, takenNewSignature,
                    new UploadAmazonS3.Upload_CallBack() {

                        @Override
                        public void sucess(String sucess) {

                            // The public URL is assembled from the bucket constants and file name,
                            // not taken from the callback argument.
                            urlString = VariableConstants.AWS_URL + VariableConstants.BUCKET_NAME + "/Signature/" + newSignatureName;

                            if (!"".equals(urlString) && isUpdateStatus) {
                                updateAptStatus(AppConstants.getAptStatus_Completed.value);
                            }

                            // Dismissed as soon as updateAptStatus returns, which is before the
                            // server's answer arrives; updateAptStatusHandler dismisses it again.
                            pDialog.dismiss();
                        }

                        @Override
                        public void error(String errormsg) {
                            // On an upload error only the dialog closes; the slider stays at 100
                            // and no status request is sent.
                            pDialog.dismiss();
                        }
                    });
        } else {
            pDialog.dismiss();
        }
    }

    /**
     * Pauses location logging, loads the stored location logs and finds the first entry whose
     * booking id matches the appointment, then builds the completion request in one of two shapes.
     * A booking with a log entry sends pickup, distance and the recorded trail from that entry
     * together with dropAdrs; a booking without one sends pickup from the appointment, drop
     * address from the shipment and an empty trail.
     */
    private void updateAptStatus(String aptStatus) {
        isUpdateStatus = false;
        VariableConstants.isToPauseLocationLogs = true;

        sharedPrefMgr = new SharedPrefMgr(this);
        if (sharedPrefMgr.getLocLogs() != null) {
            if (!"".equals(sharedPrefMgr.getLocLogs())) {
                locLogs = sharedPrefMgr.getLocLogs();
            }
        }
        int i = 0;
        LocLogsItem locLogItem = null;
        Log.i("SignatureAct ", "LocationLogs updateAptStatus bid: " + appointmentsPojo.getBid() + "  getLocationLogsItem().size(): " + locLogs.getLocLogsItem().size());
        if (locLogs.getLocLogsItem().size() > 0) {
            // After the loop, i holds the matching index, or the list size when no entry matches.
            for (i = 0; i < locLogs.getLocLogsItem().size(); i++) {
                if (appointmentsPojo.getBid().equals(locLogs.getLocLogsItem().get(i).getBookingId())) {
                    locLogItem = locLogs.getLocLogsItem().get(i);
                    Log.i("SignatureAct ", "LocationLogs updateAptStatus locationLogsItem: " + locLogItem.toString());
                    break;
                }
            }
            Log.i("SignatureAct ", "LocationLogs updateAptStatus i: " + i);
        }

        JSONObject lnJsonObject = new JSONObject();
        try {
            lnJsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            lnJsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            lnJsonObject.put("ent_response", aptStatus);
            lnJsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            lnJsonObject.put("ent_signature_img", urlString);
            lnJsonObject.put("ent_pas_email", shipmentPojo.getEmail());
            lnJsonObject.put("ent_appnt_dt", appointmentsPojo.getApptDt());
            lnJsonObject.put("ent_appnt_id", appointmentsPojo.getBid());
            lnJsonObject.put("ent_sub_id", shipmentPojo.getSubid());
            lnJsonObject.put("ent_reciver_name", et_name.getText().toString().trim());
            lnJsonObject.put("ent_reciver_phone", et_phone.getText().toString().trim());
            lnJsonObject.put("ent_drop_lat", VariableConstants.LATITUDE_LAST_UPDATED + "");
            lnJsonObject.put("ent_drop_long", VariableConstants.LONGITUDE_LAST_UPDATED + "");

            List<LocLogItemLatLngs> locLogItemLatLngses = new ArrayList<>();
            // The booking id is compared again because locLogItem is only set by the match above;
            // a null item selects the fallback shape below.
            if (locLogItem != null && appointmentsPojo.getBid().equals(locLogItem.getBookingId())) {
                Log.i("SignatureAct ", "LocationLogs updateAptStatus locationLogsItem != null ");
                lnJsonObject.put("ent_pick_lat", locLogItem.getPickupLat() + "");
                lnJsonObject.put("ent_pick_long", locLogItem.getPickupLng() + "");
                lnJsonObject.put("ent_distance", locLogItem.getDistance() + "");
                lnJsonObject.put("ent_pickup_address", locLogItem.getPickupAdrs() + "");

                if ("".equals(dropAdrs)) {
                    // Drop address not resolved yet: look it up again and let the driver retry
                    String[] params = {VariableConstants.LATITUDE_LAST_UPDATED + "", VariableConstants.LONGITUDE_LAST_UPDATED + ""};
                    new BackgroundGetAddress().execute(params);
                    // No request goes out on this path, so the slider, the status gate and
                    // location logging are all restored for the next attempt.
                    seekBar.setProgress(0);
                    isUpdateStatus = true;
                    VariableConstants.isToPauseLocationLogs = false;
                    return;
                } else {
                    isUpdateStatus = false;
                    lnJsonObject.put("ent_drop_add", dropAdrs + "");

                    // The logged points are copied into a new list and the current position is
                    // appended as the last point, so a log with 2 points sends 3; the list is
                    // serialized by Gson into a string value, not a nested JSON array.
                    locLogItemLatLngses.addAll(locLogItem.getLatLngs());
                    LocLogItemLatLngs locLogItemLatLngs = new LocLogItemLatLngs();
                    locLogItemLatLngs.setLatitude(VariableConstants.LATITUDE_LAST_UPDATED);
                    locLogItemLatLngs.setLongitude(VariableConstants.LONGITUDE_LAST_UPDATED);
                    locLogItemLatLngses.add(locLogItemLatLngs);

                    String jsonStr = gson.toJson(locLogItemLatLngses);
                    lnJsonObject.put("ent_shipment_latlogs", jsonStr + "");
                }
            } else {

                lnJsonObject.put("ent_pick_lat", appointmentsPojo.getApptLat());
                lnJsonObject.put("ent_pick_long", appointmentsPojo.getApptLong());
                lnJsonObject.put("ent_pickup_address", appointmentsPojo.getAddrLine1());
                lnJsonObject.put("ent_drop_add", shipmentPojo.getAddress() + "");
                lnJsonObject.put("ent_shipment_latlogs", "");
            }

        } catch (JsonIOException e) {
            VariableConstants.isToPauseLocationLogs = false;
            e.printStackTrace();
        } catch (JSONException e) {
            VariableConstants.isToPauseLocationLogs = false;
            e.printStackTrace();
        }

        // Sends the request through the shared OkHttpRequestMgr; a reply goes to
        // updateAptStatusHandler and a failure is handled inline.
        OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
        okHttpRequestMgr.doStringRequest(this, VariableConstants.SERVER_URL + "/Mjek/services.php/updateApptStatusForShipment",
                lnJsonObject, new OkHttpRequestMgr.OkHttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        updateAptStatusHandler(result);
                    }

                    @Override
                    public void onError(String error) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        VariableConstants.isToPauseLocationLogs = false;
                        // onDestroy clears seekBar when the screen is left before the answer
                        if (seekBar != null)
                            seekBar.setProgress(0);
                    }
                });

    }

    /**
     * Parses the reply as UpdateShipment: errFlag 0 completes the job, 1 resets the slider and
     * passes errNum and the message to Utility.apiErrorResponseHandler, and any other value only
     * shows the message. A missing or non-numeric flag makes parseInt throw, which the catch-all
     * turns into a reset.
     */
    private void updateAptStatusHandler(String mResult) {
        try {
            int responseStatus;
            String responseMsg;
            int errNum;

            if (pDialog != null) {
                pDialog.dismiss();
                pDialog.cancel();
            }

            UpdateShipment updateStatusPojo = gson.fromJson(mResult, UpdateShipment.class);

            responseStatus = Integer.parseInt(updateStatusPojo.getErrFlag());
            errNum = Integer.parseInt(updateStatusPojo.getErrNum());
            responseMsg = updateStatusPojo.getErrMsg();

            if (responseStatus == 0) {

                // The local JPEG is deleted only after the server has accepted the completion, so
                // a failed report leaves it on disk.
                Uri path = Uri.fromFile(takenNewSignature);
                File fdelete = new File(path.getPath());
                if (fdelete.exists()) {
                    if (fdelete.delete()) {
                        Utility.printLog("file Deleted :" + path.getPath());
                    } else {
                        Utility.printLog("file not Deleted :" + path.getPath());
                    }
                }

                // Shipments still open are counted from the appointment passed in the intent,
                // where the shipment just signed still counts as open. For example, with two open
                // shipments shipmentsLeft is 2, so the entry becomes a new leg starting at this
                // drop point with the trail restarted at the current position and distance 0; with
                // only this shipment open the count is 1, and the entry is removed after its
                // booking id is saved as the last completed one.
                if (locLogs != null && locLogs.getLocLogsItem().size() > 0) {
                    for (Iterator<LocLogsItem> iterator = locLogs.getLocLogsItem().iterator(); iterator.hasNext(); ) {
                        LocLogsItem locLogsItem = iterator.next();
                        if (appointmentsPojo.getBid().equals(locLogsItem.getBookingId())) {

                            int shipmentsLeft = 0;
                            for (ShipmentPojo shipment : appointmentsPojo.getShipment()) {
                                if (!AppConstants.getAptStatus_Completed.value.equals(shipment.getStatus()))
                                    shipmentsLeft++;
                            }
                            if (shipmentsLeft > 1) {
                                // More shipments left: next leg starts from this drop point
                                locLogsItem.setPickupLat(VariableConstants.LATITUDE_LAST_UPDATED);
                                locLogsItem.setPickupLng(VariableConstants.LONGITUDE_LAST_UPDATED);
                                locLogsItem.setPickupAdrs(dropAdrs);
                                Log.i("SignatureAct", "locLogsItem.getLatLngs()1: " + locLogsItem.getLatLngs().toString());
                                locLogsItem.getLatLngs().clear();
                                Log.i("SignatureAct", "locLogsItem.getLatLngs(): " + locLogsItem.getLatLngs().toString());

                                LocLogItemLatLngs locLogItemLatLngs = new LocLogItemLatLngs();
                                locLogItemLatLngs.setLatitude(VariableConstants.LATITUDE_LAST_UPDATED);
                                locLogItemLatLngs.setLongitude(VariableConstants.LONGITUDE_LAST_UPDATED);
                                locLogsItem.getLatLngs().add(locLogItemLatLngs);

                                locLogsItem.setDistance(0D);

                            } else {
                                sharedPrefMgr.setLastCompletedBId(locLogsItem.getBookingId());
                                // Removed through the iterator so the ongoing loop stays valid;
                                // the break after it ends the scan at the first match.
                                iterator.remove();
                            }

                            break;
                        }
                    }
                }

                Log.i("SignatureAct", "finally logLocItem: " + locLogs.toString());
                // The log list is written back in every success case, changed or not, before
                // location logging resumes.
                sharedPrefMgr.setLogLocations(locLogs);

                VariableConstants.isToPauseLocationLogs = false;
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK makes MainActivity the only activity of a fresh task,
                // so back does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                VariableConstants.isFrmSignScreen = false;
                // Session values let MainActivity show the completed job; the fare comes from the
                // data object in the reply.
                sessionManager.setJobCompletionStatus(1);
                sessionManager.setFare(updateStatusPojo.getData().getAmount());
                sessionManager.setBid(appointmentsPojo.getBid());
                sessionManager.setSubId(shipmentPojo.getSubid());
                sessionManager.setIsOrderStarted(false);

                // The completed status is also published through the event manager with the
                // booking, sub id, passenger channel and appointment date.
                Driver_event_manager.getInstance(this).publishOrderStatus(appointmentsPojo.getBid(), shipmentPojo.getSubid(), appointmentsPojo.getPassanger_chn(), appointmentsPojo.getApptDt(),
                        AppConstants.getAptStatus_Completed.value);

                startActivity(intent);
                finish();
            } else if (responseStatus == 1) {
                // Only flag 1 resets the slider; other non-zero flags show a message and leave it
                // at 100.
                seekBar.setProgress(0);
                Utility.apiErrorResponseHandler(SignatureActivity.this, errNum, responseMsg);
            } else {
                Toast.makeText(getApplicationContext(), responseMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // an unreadable answer: location logging goes on and the slider can be used again
            VariableConstants.isToPauseLocationLogs = false;
            seekBar.setProgress(0);
        }
    }


    @Override
    public void onBackPressed() {
        // Marks the return as coming from the signature screen and stores the booking and sub id
        // in the session before closing.
        VariableConstants.isFrmSignScreen = true;
        sessionManager.setBid(appointmentsPojo.getBid());
        sessionManager.setSubId(shipmentPojo.getSubid());
        finish();
    }

    @Override
    protected void onDestroy() {

        pDialog = null;
        seekBar = null;
        gson = null;
        geocoder = null;
        locLogs = null;
        shipmentPojo = null;
        appointmentsPojo = null;
        uploadAmazonS3 = null;
        takenNewSignature = null;
        sessionManager = null;
        sharedPrefMgr = null;
        mSignaturePad.setDrawingCacheEnabled(false);

        super.onDestroy();
        Utility.freeMemory();
    }

    /**
     * Web fallback for the drop address: requests the geocoding JSON endpoint for the last known
     * position, takes the formatted address of the first result when the status is OK, and stores
     * it in dropAdrs on the main thread.
     */
    private class BackgroundGeocodingTask extends AsyncTask<String, Void, String> {
        GeocodingResponse response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String tempStr = "";
            // Reads the static last-known coordinates directly; it is started with no parameters
            // and ignores params.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + VariableConstants.LATITUDE_LAST_UPDATED + "," +
                    VariableConstants.LONGITUDE_LAST_UPDATED + "&sensor=false&key=" + VariableConstants.GOOGLE_API_KEY;

            String stringResponse = Utility.getStringRequest(url);
            if (stringResponse != null) {
                // a Gson of its own: onDestroy clears the activity's while this task may still run
                response = new Gson().fromJson(stringResponse, GeocodingResponse.class);
            }

            // A null reply or any status other than OK leaves the result empty.
            if (response != null && response.getStatus().equals("OK")) {
                tempStr = tempStr + response.getResults().get(0).getFormatted_address();
                Log.i("JobArvdAtDlvLocAct", "GeoCoder pickupAdrs " + tempStr);
            }

            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result clears dropAdrs and starts no further lookup, so updateAptStatus
            // will start a new one on the next attempt.
            if (result == null || "".equals(result)) {
                dropAdrs = "";
            } else {
                dropAdrs = result;
                Log.i("SignatureAct", "LocationLogs BackgroundGeocodingTask dropAdrs " + dropAdrs);
            }
        }
    }

    /**
     * Looks up the drop address with the platform Geocoder for the given coordinate strings,
     * asking for one result, and falls back to BackgroundGeocodingTask when that yields nothing.
     */
    private class BackgroundGetAddress extends AsyncTask<String, Void, String> {
        List<Address> address;
        String lat, lng;

        @Override
        protected String doInBackground(String... params) {

            String tempStr = "";
            try {
                Log.i("SignatureAct", "GeoCoder LatLong test lat " + params[0]);
                Log.i("SignatureAct", "GeoCoder LatLong test lon " + params[1]);
                lat = params[0];
                lng = params[1];

                if (lat != null && lng != null) {

                    if (SignatureActivity.this != null) {
                        geocoder = new Geocoder(SignatureActivity.this);
                    }


                    if (geocoder != null) {
                        address = geocoder.getFromLocation(Double.parseDouble(params[0]), Double.parseDouble(params[1]), 1);

                        if (address != null && address.size() > 0) {
                            // Joins the first address line with the second when one exists, for
                            // example lines A and B give "A, B", and just "A" when the address has
                            // a single line.
                            tempStr = tempStr + address.get(0).getAddressLine(0) + (address.get(0).getMaxAddressLineIndex() > 0 ? ", " + address.get(0).getAddressLine(1) : "");
                            Log.i("SignatureAct", "GeoCoder dropAdrs " + tempStr);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("SignatureAct", "GeoCoder address.get(0): INSIDE CATCH: " + e);
            }

            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null || "".equals(result)) {
                // Device geocoder gave nothing: fall back to the web geocoding service
                dropAdrs = "";
                // Each empty result from the device geocoder starts exactly one web lookup.
                new BackgroundGeocodingTask().execute();
            } else {
                dropAdrs = result;
                Log.i("SignatureAct", "LocationLogs BackgroundGetAddress dropAdrs " + dropAdrs);
            }
        }
    }
}
