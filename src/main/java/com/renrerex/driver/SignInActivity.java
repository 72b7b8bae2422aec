/*
 * Signs a driver in and offers a password-reset request. The driver enters an email, password and
 * vehicle id, which are validated and then posted to the login service together with the device
 * id, push token, current GMT time and last known coordinates. On success the returned profile,
 * token and channel names are stored through SessionManager and MainActivity opens. Permissions
 * are asked for first, then the device id is read and a LocationUtil is started; its
 * locationUpdates callback fills static coordinates in VariableConstants, which isValuesFetched
 * needs to be non-zero before a login request is sent. Both requests share one progress dialog,
 * and the Google API client is reconnected on focus and resume and closed in onStop.
 */
package com.renrerex.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.renrerex.home.MainActivity;
import com.renrerex.pojo.LoginPojo;
import com.renrerex.pojo.LoginResponseDetails;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.LocationNotifier;
import com.renrerex.utility.LocationUtil;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>SignInActivity</h>
 * <p>
 * This class is used to login to the app by the driver and also implements
 * Network connectivity check,Forgot Password and location tracking
 */
public class SignInActivity extends Activity implements View.OnClickListener,LocationNotifier {
    /**
     * Input fields for the sign-in form; the vehicle id field supplies the car id sent as
     * ent_car_id.
     */
    private EditText etEmailSignIn, etPswdSignIn,etVechicalId;
    /**
     * Trimmed input from the most recent sign-in tap, reset to empty strings when validation or
     * the location check fails; password is read again by loginResponseHandler to store it in the
     * session.
     */
    private String email = "", password = "",car_id = "";
    private Typeface openSansRegular;
    private MyAlertDialogs myAlertDialogs;
    private ProgressDialog pDialog;
    /**
     * Holds the latest forgot-password dialog so its inner click listeners can dismiss it.
     */
    private Dialog ad_ForgotPassword;
    private SessionManager sessionMgr;
    /**
     * Null until the permission path has run; isValuesFetched sets it to an empty string when no
     * id was obtained.
     */
    private String deviceId;
    /**
     * Stays null on API 23+ until all permissions are granted, which is why every lifecycle method
     * checks it for null before use.
     */
    private LocationUtil locationUtilObj;
    /**
     * Built only on API 23+, and reused by onRequestPermissionsResult to ask a second time after a
     * denial.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    //number of times the requested permissions were denied
    private int multiplePermissionCounter = 0;
    /**
     * Request code that onRequestPermissionsResult matches to tell this permission request apart
     * from others.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    /**
     * Index 0 is latitude and index 1 is longitude; both are set to -1 before the first fix
     * arrives.
     */
    private double[] latLng = new double[2];


    /**
     * Coordinates copied from VariableConstants by isValuesFetched and sent as ent_lat and
     * ent_long; they stay 0.0 until that copy succeeds.
     */
    private double mLatitude,mLongitude;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;



    /**
     * @see (used to hide the action bar, initialize helpers, request permissions and start location updates)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_content);
        /*Hide ActionBar*/
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        /*INITIALIZATIONS */
        sessionMgr = new SessionManager(this);
        // Session and alert helpers are created before the permission branch because the device id
        // is saved through sessionMgr inside it.
        myAlertDialogs = new MyAlertDialogs();


        // Check for Version of Android MarshMallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions to request
            myPermissionConstantsArrayList = new ArrayList<>();
            // Phone state is requested along with the two location permissions; the device id is
            // read only after all three are granted.
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            // Check for permissions
            if (AppPermissionsRunTime.checkPermission(SignInActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                // This block runs at once only when checkPermission returns true; otherwise the
                // same setup waits for onRequestPermissionsResult.
                latLng[0] = -1;
                latLng[1] = -1;
                // The id is saved to the session only when it is non-null and non-empty, so a
                // missing id leaves any earlier saved value in place.
                deviceId = Utility.getDeviceId(this);
                if (deviceId != null && !("").equals(deviceId)) {
                    sessionMgr.setDeviceId(deviceId);
                }
                // This activity is passed as both the context and the LocationNotifier, so
                // location results arrive in locationUpdates and locationFailed below.
                locationUtilObj = new LocationUtil(this, this);
                if (locationUtilObj != null) {
                    if (!locationUtilObj.isGoogleAPIConnected()) {
                        locationUtilObj.connectGoogleApiClient();
                    }
                }
            }
        } else {
            // Below API 23 permissions are granted at install time, so the same setup runs without
            // a runtime request.
            latLng[0] = -1;
            latLng[1] = -1;
            deviceId = Utility.getDeviceId(this);
            if (deviceId != null && !("").equals(deviceId)) {
                sessionMgr.setDeviceId(deviceId);
            }
            locationUtilObj = new LocationUtil(this, this);
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        }
        // Views are set up on both paths, even while permissions are still pending.
        initializeView();
        // Check device for Play Services APK.
        checkPlayServices();
    }


    @SuppressWarnings("unused")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reconnects whenever the window regains focus and the client is not connected; before
        // locationUtilObj exists this does nothing.
        if (hasFocus) {
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);

    }

    ///////////////////////////////////////////////////////
    //////////////////// METHODS
    //////////////////////////////////////////////////////

    /**
     * Initializing all view of activity
     */
    private void initializeView() {
        // The font is loaded once here and reused by aDForgotPswd, so that dialog depends on this
        // method having run.
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control in the layout simply closes this screen.
                finish();
            }
        });
        TextView tvEmailTitleSignIn = (TextView) findViewById(R.id.tvEmailTitleSignIn);
        tvEmailTitleSignIn.setTypeface(openSansRegular);
        TextView tvPswdTitleSignIn = (TextView) findViewById(R.id.tvPswdTitleSignIn);
        tvPswdTitleSignIn.setTypeface(openSansRegular);
        TextView tvVechicalIdTitle = (TextView) findViewById(R.id.tvVechicalIdTitle);
        tvVechicalIdTitle.setTypeface(openSansRegular);
        TextView tvForgotPswd = (TextView) findViewById(R.id.tvForgotPswd);
        tvForgotPswd.setTypeface(openSansRegular);
        // Forgot-password and sign-in taps both go to this activity's onClick, which switches on
        // the view id.
        tvForgotPswd.setOnClickListener(this);
        TextView tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        tvSignIn.setTypeface(openSansRegular);
        tvSignIn.setOnClickListener(this);
        etEmailSignIn = (EditText) findViewById(R.id.etEmailSignIn);
        etPswdSignIn = (EditText) findViewById(R.id.etPswdSignIn);
        etVechicalId = (EditText) findViewById(R.id.etVechicalId);
        // When the logout flag is set, the email and password saved by a previous successful login
        // are filled in again.
        if (VariableConstants.isLogout) {
            etEmailSignIn.setText(sessionMgr.getDriverEmailId());
            etPswdSignIn.setText(sessionMgr.getPassword());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the first non-granted result, so each callback adds at most one to the
        // counter, however many permissions were refused.
        boolean isDenine = false;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        multiplePermissionCounter++;
                        isDenine = true;
                        break;
                    }
                }
                // The first denial asks again and the second shows the permission-denied dialog
                // instead; for example, deny once makes the counter 1 and a new request, and deny
                // again makes it 2 and shows the dialog.
                if (isDenine) {
                    // Permission Denied show alert
                    if (multiplePermissionCounter >= 2) {
                        AppPermissionsRunTime.aDialogOnPermissionDenied(SignInActivity.this);
                    } else {
                        AppPermissionsRunTime.checkPermission(SignInActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE);
                    }
                } else {
                    // Everything was granted, so this repeats the device id and location setup
                    // that onCreate skipped while permissions were pending.
                    latLng[0] = -1;
                    latLng[1] = -1;
                    deviceId = Utility.getDeviceId(this);
                    if (deviceId != null && !("").equals(deviceId)) {
                        sessionMgr.setDeviceId(deviceId);
                    }
                    locationUtilObj = new LocationUtil(this, this);
                    if (locationUtilObj != null) {
                        if (!locationUtilObj.isGoogleAPIConnected()) {
                            locationUtilObj.connectGoogleApiClient();
                        }
                    }
                }
            }
            break;
            default: {
                // Request codes other than this screen's own are passed on to the framework.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }



    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        // Returns true only on SUCCESS; a recoverable problem shows the Play Services error
        // dialog, and any other problem closes the activity, both returning false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * @param context application's context.
     * @return the application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Preferences are kept in a private file named after this class's simple name.
        return getSharedPreferences(SignInActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the app's version code.
     * @throws RuntimeException if the package is not found
     */
    public static int getAppVersion(Context context) {
        try {
            // Reads versionCode from this app's own package; a NameNotFoundException is wrapped in
            // a RuntimeException rather than returned as a default.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Address updates from the location notifier are ignored on this screen.
     */
    @Override
    public void updatedInfo(String address) {

    }

    @Override
    public void locationUpdates(Location location) {
        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();
        // A coordinate of exactly 0 or -1 counts as no fix; for example, latitude 0.0 shows the
        // toast and keeps the previously stored values, while 12.97 and 77.59 pass and are stored.
        if (latLng[0] == -1 || latLng[0] == 0 || latLng[1] == -1 || latLng[1] == 0) {
            Toast.makeText(this, getResources().getString(R.string.locationNotFound), Toast.LENGTH_LONG).show();
        } else {
            // These static fields are what isValuesFetched checks, and they are also saved as
            // strings in the session.
            VariableConstants.LATITUDE_LAST_UPDATED = latLng[0];
            VariableConstants.LONGITUDE_LAST_UPDATED = latLng[1];
            sessionMgr.setDriverCurrentLat(String.valueOf(VariableConstants.LATITUDE_LAST_UPDATED));
            sessionMgr.setDriverCurrentLng(String.valueOf(VariableConstants.LONGITUDE_LAST_UPDATED));
        }
    }

    @Override
    public void locationFailed(String failMessage) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgotPswd:
                aDForgotPswd();
                break;
            case R.id.tvSignIn:
                /*----------------API HIT----------------*/
                Utility.hideSoftKeyboard(this);
                email = etEmailSignIn.getText().toString().trim();
                password = etPswdSignIn.getText().toString().trim();
                car_id = etVechicalId.getText().toString().trim();
                // A request is sent only when the fields are valid and a device id and non-zero
                // coordinates exist; otherwise the stored input is cleared.
                if (validateValues()) {
                    if (isValuesFetched()) {
                        loginRequest();
                    } else {
                        email = "";
                        password = "";
                        car_id = "";
                    }
                } else {
                    email = "";
                    password = "";
                    car_id = "";
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////
    //////////////////// VALIDATE INPUTS
    //////////////////////////////////////////////////////
    /**
     * @return boolean result
     * @see (used to validate all input fields)
     */
    private boolean validateValues() {
        // The checks run in order and only the first failure shows a toast; for example, an empty
        // email shows validate_email, and a valid email and password with an empty car id show
        // validate_carid.
        boolean result = false;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if ((email.length() <= 0)) {
            Toast.makeText(this, R.string.validate_email, Toast.LENGTH_SHORT).show();
        } else if (!emailPattern.matcher(email).matches()) {
            Toast.makeText(this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
        } else if ((password.length() <= 0)) {
            Toast.makeText(this, R.string.validate_password, Toast.LENGTH_SHORT).show();
        } else if ((car_id.length() <= 0)) {
            Toast.makeText(this, R.string.validate_carid, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// SIGN IN REQUEST ////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    //Used to hide the soft keypad from Ui.
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no child view consumes hide the keyboard, and returning true marks the
        // event as handled.
        Utility.hideSoftKeyboard(this);
        return true;
    }

    /**
     * @return boolean
     * @ - (used to check whether device id and location are available before the API Hit)
     */

    private boolean isValuesFetched() {
        // Returns true only when deviceId is non-empty and both static coordinates are non-zero.
        // For example, id "x" with latitude 12.97 and longitude 0 gives false and leaves
        // mLongitude unchanged. Because the coordinates are static, a fix stored earlier in the
        // same process also counts.
        boolean liveLocation = false;
        /*------------------Fetch Device Id------------------*/
        if (deviceId != null && !"".equals(deviceId)) {
            sessionMgr.setDeviceId(deviceId);
            /*----------Fetch Latitude------------*/
            if (VariableConstants.LATITUDE_LAST_UPDATED != 0) {
                mLatitude = VariableConstants.LATITUDE_LAST_UPDATED;
                /*----------Fetch Longitude------------*/
                if (VariableConstants.LONGITUDE_LAST_UPDATED != 0) {
                    mLongitude = VariableConstants.LONGITUDE_LAST_UPDATED;
                    liveLocation = true;
                }
            }
        } else {
            // Without an id, both the field and the session are set to empty strings, so the next
            // check still fails until an id is read again.
            deviceId="";
            sessionMgr.setDeviceId("");
        }
        return liveLocation;
    }

    /**
     * @see (used to hit the server and get data by login API)
     */
    private void loginRequest() {
        // Without a network connection the request is not sent and an alert is shown instead.
        if (Utility.isNetworkAvailable(this)) {
            /*--SHOW ProcessDialog--*/
            if (pDialog == null) {
                pDialog = Utility.GetProcessDialog(this);
                pDialog.setCancelable(false);
            }
            pDialog.setMessage(getResources().getString(R.string.loginmassege));
            pDialog.show();
            JSONObject jsonObj = new JSONObject();
            try {

                // The login payload carries the credentials, device id, push token from the
                // session, device type, current GMT time, car id and the coordinates from
                // isValuesFetched.
                jsonObj.put("ent_email", email);
                jsonObj.put("ent_password", password);
                jsonObj.put("ent_dev_id", deviceId);
                jsonObj.put("ent_push_token", sessionMgr.getFirebaseToken());
                jsonObj.put("ent_device_type", AppConstants.getDeviceType.value);
                jsonObj.put("ent_date_time", Utility.getCurrentGmtTime());
                jsonObj.put("ent_car_id", car_id);
                // Coordinates are sent as strings, so a missing fix would go out as "0.0".
                jsonObj.put("ent_lat", String.valueOf(mLatitude));
                jsonObj.put("ent_long", String.valueOf(mLongitude));
                Utility.printLog("Login Request sent");
                OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
                // The request is asynchronous; both callbacks dismiss the progress dialog, and
                // only onSuccess passes the body on to loginResponseHandler.
                okHttpRequestMgr.doStringRequest(SignInActivity.this, VariableConstants.SERVER_URL + "/app/services.php/masterLogin", jsonObj, new OkHttpRequestMgr.OkHttpRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        /*--Dismiss PDialog--*/
                        if (pDialog != null) {
                            pDialog.dismiss();
                            pDialog.cancel();
                        }
                        Utility.printLog("Login Response received");
                        loginResponseHandler(response);
                    }

                    @Override
                    public void onError(String error) {
                        // On error the dialog is dismissed and nothing else is shown on this
                        // screen.
                        if (pDialog != null) {
                            pDialog.dismiss();
                            pDialog.cancel();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            myAlertDialogs.adNotificationAlert(this, getString(R.string.oops), getString(R.string.noNetwork), false);
        }
    }

    /**
     * @param rcvdJsonResponse received server response
     * @see (used to handle resposnse, parse data and move to another screen of application with required values)
     */

    private void loginResponseHandler(String rcvdJsonResponse) {
        Utility.printLog("SignIn loginResponseHandler called");
        // A null or empty body skips parsing and only dismisses the dialog.
        if (rcvdJsonResponse != null && !("").equals(rcvdJsonResponse)) {
            Gson gson = new Gson();
            try {
                LoginPojo loginResponse = gson.fromJson(rcvdJsonResponse, LoginPojo.class);
                // errFlag and errNum are parsed as integers, so a non-numeric value throws
                // NumberFormatException, which the catch below handles by dismissing the dialog.
                int errFlag = Integer.parseInt(loginResponse.getErrFlag());
                int errNum = Integer.parseInt(loginResponse.getErrNum());
                String errMsg = loginResponse.getErrMsg();
                /*--Response Handling--*/
                if (loginResponse != null) {
                    // errFlag 0 means success, 1 sends errNum and errMsg to
                    // Utility.apiErrorResponseHandler, and any other value shows errMsg as a
                    // toast.
                    if (errFlag == 0) {
                        LoginResponseDetails loginResponseDetails = loginResponse.getData();
                        // The session receives the token, profile fields, city, vehicle type and
                        // id, driver id and channel names from the data object.
                        sessionMgr.setSessionToken(loginResponseDetails.getToken());
                        sessionMgr.setDriverEmailId(loginResponseDetails.getEmail());
                        // The password stored here is the one typed by the user, which
                        // initializeView fills in again after a logout.
                        sessionMgr.setPassword(password);
                        sessionMgr.setDriverFirstName(loginResponseDetails.getFname());
                        sessionMgr.setDriverLastName(loginResponseDetails.getLname());
                        sessionMgr.setDriverProfilePic(loginResponseDetails.getProfilePic());
                        sessionMgr.setCityId(loginResponseDetails.getCityid());
                        sessionMgr.setVehicleType(loginResponseDetails.getCarType());
                        sessionMgr.setDriverPhone(loginResponseDetails.getPhone());
                        sessionMgr.setDriverId(loginResponseDetails.getDriverid());
                        sessionMgr.setListenerChannel(loginResponseDetails.getListner());
                        // The presence channel comes from the top-level response, not from the
                        // data object like the other channels.
                        sessionMgr.setPresenceChannel(loginResponse.getPresenseChn());
                        sessionMgr.setDriverChannel(loginResponseDetails.getSusbChn());
                        sessionMgr.setServerChannel(loginResponseDetails.getChn());
                        sessionMgr.setVehTypeId(loginResponseDetails.getVehTypeId());
                        // Both flags are set before MainActivity opens, so they are in place when
                        // it starts.
                        sessionMgr.setIsDriverOnJob(true);
                        sessionMgr.setIsDriverLoggedIn(true);
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        // Finishing this activity removes it from the back stack, so going back
                        // from MainActivity does not return to sign-in.
                        finish();

                    } else if (errFlag == 1) {
                        Utility.apiErrorResponseHandler(this, errNum, errMsg);
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                pDialog.dismiss();
            }
        } else {
            pDialog.dismiss();
        }


    }

    ///////////////////////////////////////////////////////////
    //////////////////// FORGOT PASSWORD /////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * @see (used to show the forgot password dialog)
     */
    private void aDForgotPswd() {
        // A new dialog is built on each tap and replaces the one in the field, which the inner
        // listeners then dismiss.
        ad_ForgotPassword = new Dialog(this);
        ad_ForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_ForgotPassword.setContentView(R.layout.alert_dialog_forgot_pswd);
        TextView tvForgotPswdTitle = (TextView) ad_ForgotPassword.findViewById(R.id.tvForgotPswdTitle);
        tvForgotPswdTitle.setTypeface(openSansRegular);
        TextView tvForgotPswdMsg = (TextView) ad_ForgotPassword.findViewById(R.id.tvForgotPswdMsg);
        tvForgotPswdMsg.setTypeface(openSansRegular);
        // Declared final so the anonymous submit listener can read it.
        final EditText etEmailForgotPswd = (EditText) ad_ForgotPassword.findViewById(R.id.etEmailForgotPswd);
        TextView tvSubmit = (TextView) ad_ForgotPassword.findViewById(R.id.tvSubmit);
        tvSubmit.setTypeface(openSansRegular);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailForgotPswd = etEmailForgotPswd.getText().toString().trim();
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                // Uses the same email checks and toasts as validateValues, but needs no password
                // or car id.
                if ((emailForgotPswd.length() <= 0)) {
                    Toast.makeText(SignInActivity.this, R.string.validate_email, Toast.LENGTH_SHORT).show();
                } else if (!emailPattern.matcher(emailForgotPswd).matches()) {
                    Toast.makeText(SignInActivity.this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
                } else {
                    /*----------------API HIT----------------*/
                    forgotPswdRequest(emailForgotPswd);
                    // The dialog closes right after the asynchronous request starts; the result
                    // appears later in its own alert.
                    ad_ForgotPassword.dismiss();
                }
            }
        });
        TextView tvCancel = (TextView) ad_ForgotPassword.findViewById(R.id.tvCancel);
        tvCancel.setTypeface(openSansRegular);
        // Cancel only dismisses the dialog and sends nothing.
        ad_ForgotPassword.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_ForgotPassword.dismiss();
            }
        });
        ad_ForgotPassword.show();
    }

    /**
     * @param emailId
     * @see (used to hit the server and get data by forgot password API)
     */
    private void forgotPswdRequest(String emailId) {
        // Follows the same lazy progress-dialog and network check as loginRequest, but with the
        // request-submit message.
        if (Utility.isNetworkAvailable(this)) {
            /*--SHOW ProcessDialog--*/
            if (pDialog == null) {
                pDialog = Utility.GetProcessDialog(this);
                pDialog.setCancelable(false);
            }
            pDialog.setMessage(getResources().getString(R.string.request_submit));
            pDialog.show();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("ent_email", emailId);
                // The payload carries only the email and the user type from AppConstants.
                jsonObj.put("ent_user_type", AppConstants.getUserType.value);

                OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
                okHttpRequestMgr.doStringRequest(SignInActivity.this, VariableConstants.SERVER_URL + "/app/services.php/forgotPassword", jsonObj, new OkHttpRequestMgr.OkHttpRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The success callback leaves dismissing the dialog to
                        // forgotPswdResponseHandler.
                        forgotPswdResponseHandler(response);
                    }

                    @Override
                    public void onError(String error) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                            // Setting the field to null makes the next request create a fresh
                            // dialog.
                            pDialog = null;
                        }
                        Toast.makeText(SignInActivity.this, getResources().getString(R.string.oops) + " " +
                                getResources().getString(R.string.smthWentWrong), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
            }
        } else {
            myAlertDialogs.adNotificationAlert(this, getString(R.string.oops), getString(R.string.noNetwork), false);
        }
    }

    /**
     * @param rcvdJsonResponse received server response
     * @see (used to handle the response and show the server message in an alert)
     */

    private void forgotPswdResponseHandler(String rcvdJsonResponse) {
        // The dialog is dismissed before parsing, so it closes even when the body is empty or
        // cannot be parsed.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        if (rcvdJsonResponse != null && !("").equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                // getString throws JSONException when either key is missing; the catch then only
                // prints the trace and no alert is shown.
                String errorNum = jsnResponse.getString("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                // errNum is compared as the string "0"; a match uses the yay title, and any other
                // value uses the uhOh title, both with the server's message.
                if (errorNum.equals("0")) {
                    myAlertDialogs.adNotificationAlert(this, getString(R.string.yay), errorMsg, false);
                } else {
                    myAlertDialogs.adNotificationAlert(this, getString(R.string.uhOh), errorMsg, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////////
    //////////////////// ACTIVITY LIFECYCLE /////////////////////
    ///////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects the client that onStop disconnected, if location setup has already run.
        if (locationUtilObj != null) {
            if (!locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        /*DISCONNECT GOOGLE API INSTANCE WHEN ACTIVITY STOPS*/
        if (locationUtilObj != null) {
            // Disconnects only a connected client so that stopping the activity does not keep
            // location updates running.
            if (locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.disconnectGoogleApiClient();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // References are cleared before the superclass call so that any callbacks that arrive
        // later see null fields.
        pDialog = null;
        myAlertDialogs = null;
        sessionMgr = null;
        locationUtilObj = null;
        Utility.freeMemory();
        super.onDestroy();
    }
}
