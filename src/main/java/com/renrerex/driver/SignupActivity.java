/*
 * Runs the driver sign-up screen. It collects name, email, phone, password, a cropped profile
 * picture and terms acceptance, then registers the driver with the server. On Android M and later
 * the device id is read only once phone-state permission is granted. A picture comes from the
 * gallery or the camera, is copied into a CropImages folder, cropped and previewed. On sign up the
 * fields are validated and the network and device id are checked. The picture is then uploaded to
 * Amazon S3, and its URL is posted with the other fields as JSON. The flags isPictureTaken and
 * isSignupRequset, along with newFile, newProfileImageUri and imgURL, carry state between these
 * asynchronous steps.
 */
package com.renrerex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrerex.utility.ActionSheet;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.CommonFunction;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.UploadAmazonS3;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.renrerex.utility.WebViewActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the picture, checkbox, terms and sign-up views, and as the
 * listener for the photo-source action sheet.
 */
public class SignupActivity extends Activity implements View.OnClickListener , ActionSheet.ActionSheetListener {

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Request code handed to the Google Play services error dialog so its result comes back
     * through onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes for the camera, gallery and cropper activities; onActivityResult switches on
     * them, and only RESULT_OK results are handled.
     */
    private static final int CAMERA_PIC = 1;
    private static final int GALLERY_PIC = 2;
    private static final int CROP_IMAGE = 3;

    /**
     * Filled by Utility.getDeviceId only when phone-state permission is available; isValuesFetched
     * refuses sign-up while it is null or empty.
     */
    private String deviceId;

    private ImageView ivProfilePic, ivCheckbox;
    private EditText etFName, etLName, etEmailSignup, etContactNoSignup, etPasswordSignup, etConfrmPswdSignup;

    /**
     * Becomes true only after a crop returns a path. It is cleared when a new pick starts, on
     * remove, and just before an upload. Failed uploads and failed sign-ups set it back to true.
     */
    private boolean isPictureTaken = false;
    private String fName = "", lName = "", email = "", password = "", contactNo = "";

    private MyAlertDialogs myAlertDialogs;
    private SessionManager sessionMgr;
    /**
     * The working image file and its file Uri, shared by the camera, gallery, crop and upload
     * steps; each new pick replaces them.
     */
    private File newFile;
    private Uri newProfileImageUri;
    /**
     * takenNewImage holds the generated file name of the current pick; state holds the last
     * external storage state that was read.
     */
    private String takenNewImage, state;
    private ProgressDialog pDialog;
    private ActionSheet actionSheet;

    /**
     * Permission list reused by every permission request; onClick rebuilds it before asking for
     * the picture permissions.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Count the rounds of denial per request code; onRequestPermissionsResult asks again after the
     * first denial and shows the denied dialog from the second.
     */
    private int multiplePermissionCounter = 0, phonePermissionCounter = 0;
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123, REQUEST_CODE_PERMISSION_PHONE_STATE = 456;
    /**
     * Empty until an upload succeeds, then holds the public picture URL sent as ent_profile_pic.
     */
    private String imgURL="";
    /**
     * True while a sign-up request may still be sent. signupRequest clears it, and its failure
     * paths set it back, so a late upload success cannot post a second request.
     */
    private Boolean isSignupRequset = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_content);

        sessionMgr = new SessionManager(SignupActivity.this);
        myAlertDialogs = new MyAlertDialogs();

        // To Hide Actionbar.
        if (getActionBar() != null)
            getActionBar().hide();

        // Runtime permissions exist only from M onward; older devices read the device id directly
        // in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);

            // If permission is not yet granted here, the device id is read later in
            // onRequestPermissionsResult under REQUEST_CODE_PERMISSION_PHONE_STATE.
            if (AppPermissionsRunTime.checkPermission(SignupActivity.this, myPermissionConstantsArrayList,
                    REQUEST_CODE_PERMISSION_PHONE_STATE)) {
                deviceId = Utility.getDeviceId(SignupActivity.this);
                // Only a non-empty id is stored in the session, so an earlier stored id is not
                // overwritten with blank.
                if (deviceId != null && ! "".equals(deviceId)) {
                    sessionMgr.setDeviceId(deviceId);
                }
            }
        }else {
            deviceId = Utility.getDeviceId(SignupActivity.this);
            if (deviceId != null && ! "".equals(deviceId)) {
                sessionMgr.setDeviceId(deviceId);
            }
        }

        // Views must be looked up before the watchers are attached, since editTextsChangeListeners
        // dereferences the EditText fields set here.
        initializeView();
        // textViews & editTexts listener
        editTextsChangeListeners();

        // The result is ignored here. A user-recoverable error shows Google's dialog, and any
        // other failure finishes the activity.
        checkPlayServices() ;
    }

    //check if google play service is available or not
    public boolean checkPlayServices() {
        boolean flg=false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
        } else{
            flg=true;
        }
        return flg;
    }
    /*----------------Method to get App version Code------------------*/
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Opens a private preferences file named after SplashActivity's simple class name, so it
     * shares storage with whatever that class keeps under the same name.
     */
    private SharedPreferences getGCMPreferences() {
        return SignupActivity.this.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    /**
     * This method initializes all views.
     */
    private void initializeView() {

        // The font is loaded once from assets and reused for every text view and field below.
        Typeface openSansRegular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");

        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
        // Back control just finishes this screen without saving anything.
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupActivity.this.finish();
            }
        });

        RelativeLayout rlSVChildSignup = (RelativeLayout) findViewById(R.id.rlSVChildSignup);
        // Tapping or dragging on the form background hides the soft keyboard; down, up and move
        // are consumed, other actions are passed on.
        rlSVChildSignup.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onTouch = true;
                // ACTION_MASK strips the pointer-index bits, so secondary-pointer events compare
                // as their base action.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Utility.hideSoftKeyboard(SignupActivity.this);
                        break;

                    case MotionEvent.ACTION_UP:
                        Utility.hideSoftKeyboard(SignupActivity.this);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Utility.hideSoftKeyboard(SignupActivity.this);
                        break;

                    default:
                        onTouch = false;
                        break;
                }
                return onTouch;
            }


        });

        TextView tvIaccept = (TextView) findViewById(R.id.tvIaccept);
        tvIaccept.setTypeface(openSansRegular);

        TextView tvTermsConds = (TextView) findViewById(R.id.tvTermsConds);
        tvTermsConds.setTypeface(openSansRegular);
        // Picture, checkbox, terms and sign-up views all route to onClick, which dispatches on
        // view id.
        tvTermsConds.setOnClickListener(this);

        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        ivProfilePic.setOnClickListener(this);

        ivCheckbox = (ImageView) findViewById(R.id.ivCheckbox);
        ivCheckbox.setOnClickListener(this);

        etFName = (EditText) findViewById(R.id.etFName);
        etFName.setTypeface(openSansRegular);

        etLName = (EditText) findViewById(R.id.etLName);
        etLName.setTypeface(openSansRegular);

        etEmailSignup = (EditText) findViewById(R.id.etEmailSignup);
        etEmailSignup.setTypeface(openSansRegular);

        etContactNoSignup = (EditText) findViewById(R.id.etContactNoSignup);
        etContactNoSignup.setTypeface(openSansRegular);

        etPasswordSignup = (EditText) findViewById(R.id.etPasswordSignup);
        etPasswordSignup.setTypeface(openSansRegular);

        etConfrmPswdSignup = (EditText) findViewById(R.id.etConfrmPswdSignup);
        etConfrmPswdSignup.setTypeface(openSansRegular);

        TextView tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvSignUp.setTypeface(openSansRegular);
        tvSignUp.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * This method adds change listeners on editTexts.
     */
    private void editTextsChangeListeners() {

        etFName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the field's full text, so an empty first name shows the hint and any text
                // clears it.
                if (etFName.getText().toString().length() <= 0) {
                    etFName.setError(getResources().getString(R.string.validate_fName));

                } else {
                    etFName.setError(null);
                }

            }
        });


        etEmailSignup.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String value = etEmailSignup.getText().toString();
                    // A non-empty invalid address gets the invalid-email error and an empty field
                    // gets the required-email error; the NullPointerException branch falls back to
                    // the required-email error.
                    if (value.length() > 0) {
                        if (!Utility.validateEmail(etEmailSignup.getText().toString())) {
                            etEmailSignup.setError(getResources().getString(R.string.invalidemail));
                        }
                    } else {
                        etEmailSignup.setError(getResources().getString(R.string.validate_email));
                    }
                } catch (NullPointerException e) {
                    etEmailSignup.setError(getResources().getString(R.string.validate_email));
                }
            }
        });
        // TYPE_TEXT_VARIATION_PASSWORD only applies together with TYPE_CLASS_TEXT; the pair masks
        // typed characters.
        etPasswordSignup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPasswordSignup.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String value = etPasswordSignup.getText().toString();
                    // Only emptiness is flagged; password length or strength is not checked here.
                    if (value.length() <= 0) {
                        etPasswordSignup.setError(getResources().getString(R.string.validate_password));
                    }
                } catch (NullPointerException e) {
                    etPasswordSignup.setError(getResources().getString(R.string.validate_password));
                }
            }
        });

        etConfrmPswdSignup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivProfilePic:
                // On M and later all four permissions must be granted before the source sheet
                // opens; if any is missing, the sheet opens from onRequestPermissionsResult
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Clearing first keeps repeated taps from adding the same permissions again.
                    myPermissionConstantsArrayList.clear();
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);

                    if (AppPermissionsRunTime.checkPermission(SignupActivity.this, myPermissionConstantsArrayList,
                            REQUEST_CODE_PERMISSION_MULTIPLE)) {
                        actionSheetToChoosePic();
                    }
                }else {
                    actionSheetToChoosePic();
                }

                break;

            case R.id.ivCheckbox:
                // The selected state doubles as the terms-accepted flag that validateValues reads.
                if (ivCheckbox.isSelected()) {
                    ivCheckbox.setSelected(false);
                } else {
                    ivCheckbox.setSelected(true);
                }
                break;

            case R.id.tvTermsConds:
                // Explicit Intent.
                Intent privacyPolicyIntent = new Intent(SignupActivity.this, WebViewActivity.class);
                // WebViewActivity receives the terms page address in the web_url extra, built from
                // the server base URL.
                privacyPolicyIntent.putExtra("web_url", VariableConstants.SERVER_URL + "/driver/TOS_Driver.html");
                startActivity(privacyPolicyIntent);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;

            case R.id.tvSignUp:
                // Sign-up proceeds only when fields validate, a network is available and a device
                // id is known, in that order.
                if (validateValues()) {
                    if (Utility.isNetworkAvailable(SignupActivity.this)) {
                        if(isValuesFetched()) {
                            // One progress dialog is created lazily and reused. It is
                            // non-cancelable so the user cannot dismiss it while the upload and
                            // request run.
                            if (pDialog == null) {
                                pDialog = Utility.GetProcessDialog(SignupActivity.this);
                                pDialog.setCancelable(false);
                            }
                            pDialog.setMessage(getResources().getString(R.string.signupmassege));
                            pDialog.show();
                            // Clearing the flag before upload matters because a repeat tap then
                            // fails validation instead of starting a second upload; the failure
                            // callbacks restore it.
                            if(isPictureTaken){
                                isPictureTaken=false;
                                uploadPicToAmazon();
                            }else{
                                signupRequest();
                            }
                        }
                    } else {
                        myAlertDialogs.adNotificationAlert(SignupActivity.this, getString(R.string.oops), getString(R.string.noNetwork), false);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        boolean isDenine = false;

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                // The loop stops at the first denied entry, so one round of denial adds exactly
                // one to the counter however many permissions were refused.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        multiplePermissionCounter++;
                        isDenine = true;
                        break;
                    }
                }

                if (isDenine) {
                    Log.i("SignupAct", "onRequestPermissionsResult multiplePermissionCounter" + multiplePermissionCounter);
                    // First denial (counter 1) asks again; second denial (counter 2) shows the
                    // permission-denied dialog instead of asking a third time.
                    if (multiplePermissionCounter >= 2) {
                        AppPermissionsRunTime.aDialogOnPermissionDenied(SignupActivity.this);
                    } else {
                        AppPermissionsRunTime.checkPermission(SignupActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE);
                    }
                } else {
                    // All granted: continue straight to the photo-source sheet the user asked for.
                    actionSheetToChoosePic();
                }
                break;

            case REQUEST_CODE_PERMISSION_PHONE_STATE:
                // No break here, so every denied entry in one round increments the counter.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        phonePermissionCounter++;
                        isDenine = true;
                    }
                }

                if (isDenine) {
                    if (phonePermissionCounter >= 2) {
                        AppPermissionsRunTime.aDialogOnPermissionDenied(SignupActivity.this);
                    } else {
                        AppPermissionsRunTime.checkPermission(SignupActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_PHONE_STATE);
                    }
                } else {
                    // Granted: read and store the device id that onCreate could not get.
                    deviceId = Utility.getDeviceId(SignupActivity.this);
                    if (deviceId != null && ! "".equals(deviceId)) {
                        sessionMgr.setDeviceId(deviceId);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //to show the actionsheet to choose pic.
    public void actionSheetToChoosePic() {
        if (!isPictureTaken) {
            actionSheet = ActionSheet.createBuilder(this, getFragmentManager())
                    .setCancelButtonTitle(getResources().getString(R.string.cancel))
                    .setOtherButtonTitles(
                            getResources().getString(R.string.gallery),
                            getResources().getString(R.string.camera))
                    .setCancelableOnTouchOutside(true).setListener(this)
                    .show();
        } else {
            actionSheet = ActionSheet.createBuilder(this, getFragmentManager())
                    .setCancelButtonTitle(getResources().getString(R.string.cancel))
                    .setOtherButtonTitles(
                            getResources().getString(R.string.gallery),
                            getResources().getString(R.string.camera),
                            getResources().getString(R.string.remove))
                    .setCancelableOnTouchOutside(true).setListener(this)
                    .show();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }


    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Runs before every choice, including remove, so image files from earlier picks are
        // deleted first.
        clearOrCreateDir();
        switch (index) {
            case 0:

                // Resetting before the picker opens means a cancelled pick leaves no picture
                // chosen and validateValues will ask for one.
                if (isPictureTaken) {
                    ivProfilePic.setImageResource(R.drawable.profile_default_image);
                    isPictureTaken = false;
                }
                // Result arrives in onActivityResult under GALLERY_PIC with the picked content Uri
                // in the intent data.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, GALLERY_PIC);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

                break;
            case 1:

                if (isPictureTaken) {
                    ivProfilePic.setImageResource(R.drawable.profile_default_image);
                    isPictureTaken = false;
                }
                takePicFromCamera();

                break;
            // Remove only resets the preview and flag; the files were already cleared above.
            case 2:
                if (isPictureTaken) {
                    ivProfilePic.setImageResource(R.drawable.profile_default_image);
                    isPictureTaken = false;
                }
                break;
        }
    }

    /**
     * Uses external storage when mounted, otherwise the app's internal files directory. Each
     * folder is created if missing, or has its direct children deleted if present. Any exception
     * is logged and ignored, so picking continues even if cleanup fails.
     */
    private void clearOrCreateDir() {
        try {
            File cropImagesDir, profilePicsDir;

            state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                cropImagesDir = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/CropImages");
                profilePicsDir = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/Profile_Pictures");
            } else {
                cropImagesDir = new File(getFilesDir() + "/Driver/Media/Images/CropImages");
                profilePicsDir = new File(getFilesDir() + "/Driver/Media/Images/Profile_Pictures");
            }
            if (!cropImagesDir.isDirectory()){
                cropImagesDir.mkdirs();
                Utility.printLog("SignupAct clearOrCreateDir cropImagesDir is created:" + cropImagesDir);
            }else {
                File[] cropImagesDirectory = cropImagesDir.listFiles();
                // Deletes only files directly inside; File.delete fails silently for non-empty
                // subfolders.
                if (cropImagesDirectory.length > 0) {
                    for (int i = 0; i < cropImagesDirectory.length; i++) {
                        cropImagesDirectory[i].delete();
                    }
                    Utility.printLog("SignupAct CropImages cleared successfully:");
                } else {
                    Utility.printLog("SignupAct CropImages Dir empty  or null: " + cropImagesDirectory.length);
                }
            }

            if (!profilePicsDir.isDirectory()){
                profilePicsDir.mkdirs();
                Utility.printLog("SignupAct profilePicsDir is created:" + profilePicsDir);
            }else {
                File[] profilePicsDirectory = profilePicsDir.listFiles();
                if (profilePicsDirectory.length > 0) {
                    for (int i = 0; i < profilePicsDirectory.length; i++) {
                        profilePicsDirectory[i].delete();
                    }
                    Utility.printLog("SignupAct profilePicsDir cleared successfully:");
                } else {
                    Utility.printLog("SignupAct profilePicsDir empty  or null: " + profilePicsDirectory.length);
                }
            }
        } catch (Exception e) {
            Utility.printLog("SignupAct Error while creating newfile:" + e);
        }
    }

    //..................To take the photograph from Camera.....................//
    private void takePicFromCamera(){
        Utility.printLog("SignupAct Inside takePicFromCamera():");
        Intent cameraPickerIntent;
        try {
            takenNewImage = "";
            state = Environment.getExternalStorageState();
            // A nanoTime suffix keeps names distinct between picks, for example Driver + 987654321
            // + .png gives Driver987654321.png.
            takenNewImage = "Driver" + String.valueOf(System.nanoTime()) + ".png";
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                newFile = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/CropImages/", takenNewImage);
                newProfileImageUri = Uri.fromFile(newFile);
            } else {
                newFile = new File(getFilesDir() + "/Driver/Media/Images/CropImages/", takenNewImage);
                newProfileImageUri = Uri.fromFile(newFile);
            }

            Utility.printLog("SignupAct FilePAth in takePicFromCamera() : " + newFile.getPath());

            cameraPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full image to newFile rather than only
            // returning a thumbnail in the intent.
            cameraPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, newProfileImageUri);
            cameraPickerIntent.putExtra("return-data", true);
            startActivityForResult(cameraPickerIntent, CAMERA_PIC);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, the failure is only logged and the user sees nothing.
            Utility.printLog("SignupAct cannot take picture: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utility.printLog("SignupAct ON ACTIVITY RESULT: rqstCode" + requestCode + " rsltCode " + resultCode + " Intent data " + data);
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PIC:
                    Utility.printLog("SignupAct FilePAth in case CAMERA_PIC: " + newFile.getPath());
                    // The captured file is rotated in place before cropping so the cropper sees it
                    // upright.
                    CommonFunction.rotateImage(newProfileImageUri);
                    // Start Crop image activity.
                    startCropImage();
                    break;
                case GALLERY_PIC:
                    try {
                        Utility.printLog("SignupAct in GALLERY_PIC:");
                        takenNewImage = "";
                        state = Environment.getExternalStorageState();
                        // A gallery pick gets its own new name in the same folder as camera shots,
                        // so both paths hand the cropper a plain file path.
                        takenNewImage = "Driver" + String.valueOf(System.nanoTime()) + ".png";
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            newFile = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/CropImages/", takenNewImage);
                        } else {
                            newFile = new File(getFilesDir() + "/Driver/Media/Images/CropImages/", takenNewImage);
                        }
                        Utility.printLog("SignupAct in GALLERY_PIC FilePAth : " + newFile.getPath());
                        // data.getData() is the picked content Uri; it is read through the content
                        // resolver because it may not be a file path.
                        inputStream = getContentResolver().openInputStream(data.getData());
                        fileOutputStream = new FileOutputStream(newFile);
                        Utility.printLog("SignupAct in GALLERY_PIC inputStream: " + inputStream);
                        Utility.printLog("SignupAct in GALLERY_PIC fileOutputStream: " + fileOutputStream);
                        Utility.copyStream(inputStream, fileOutputStream);
                        // Both streams are closed before cropping so the copy is fully written
                        // when the cropper opens the file. If any step throws, the error is logged
                        // and no crop starts.
                        fileOutputStream.close();
                        inputStream.close();
                        newProfileImageUri = Uri.fromFile(newFile);
                        Utility.printLog("SignupAct in GALLERY_PIC fileOutputStream: " + fileOutputStream);
                        // Start Crop image activity.
                        startCropImage();
                    } catch (Exception e) {
                        Utility.printLog("SignupAct in GALLERY_PIC Error while creating newfile:" + e);
                    }
                    break;
                case CROP_IMAGE:
                    // The cropper reports its saved path in image-path; a null path leaves the
                    // picture unchosen.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        Utility.printLog("SignupAct CROP_IMAGE file path is null: "+newFile.getPath());
                        return;
                    }

                    isPictureTaken = true;

                    Utility.printLog("SignupAct CROP_IMAGE FilePAth : " + newFile.getPath());
                    // The preview and later upload use newFile, the same path that startCropImage
                    // gave the cropper.
                    newProfileImageUri = Uri.fromFile(newFile);
                    Utility.printLog("SignupAct CROP_IMAGE file URi: " + newProfileImageUri);
                    String fileName = newFile.getName();
                    Utility.printLog("SignupAct CROP_IMAGE fileName: " + fileName);

                    try {
                        ivProfilePic.setImageURI(newProfileImageUri);
                    } catch (Exception e) {
                        Utility.printLog("SignupAct in CROP_IMAGE exception while copying file = " + e.toString());
                        e.printStackTrace();
                    }

                    break;

            }
        }
    }

    // Start image crop activity.
    private void startCropImage() {
        Utility.printLog("SignupAct CROP IMAGE CALLED: " + newFile.getPath());
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", newFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, CROP_IMAGE);
    }

    //  view and editText Validation
    private boolean validateValues() {

        boolean ret = false;

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Utility.hideSoftKeyboard(SignupActivity.this);
        fName = etFName.getText().toString().trim();
        lName = etLName.getText().toString().trim();
        email = etEmailSignup.getText().toString().trim();
        contactNo = etContactNoSignup.getText().toString().trim();
        password = etPasswordSignup.getText().toString().trim();

        if (!isPictureTaken) {
            Toast.makeText(this, "Please choose profile picture", Toast.LENGTH_SHORT).show();
        } else if (fName.length() <= 0) {
            Toast.makeText(this, R.string.validate_fName, Toast.LENGTH_SHORT).show();
        } else if (email.length() <= 0) {
            Toast.makeText(this, R.string.validate_email, Toast.LENGTH_SHORT).show();
        } else if (!emailPattern.matcher(email).matches()) {
            Toast.makeText(this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
        } else if (contactNo.length() <= 0) {
            Toast.makeText(this, R.string.validate_contactNo, Toast.LENGTH_SHORT).show();
        } else if (password.length() <= 0) {
            Toast.makeText(this, R.string.validate_password, Toast.LENGTH_SHORT).show();
        } else if (etConfrmPswdSignup.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, R.string.validate_Cpassword, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(etConfrmPswdSignup.getText().toString().trim())){
            Toast.makeText(this, R.string.validate_match_pswd, Toast.LENGTH_SHORT).show();
        } else if (!ivCheckbox.isSelected()) {
            Toast.makeText(this, R.string.validate_terms_conds, Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * To check & fetch all required values before API call or to start the next activity
     */
    private boolean isValuesFetched() {
        boolean ret = true;
        if (deviceId != null && !"".equals(deviceId)) {
            Utility.printLog("SplashAct isValuesFetched DeviceId: " + deviceId);
            sessionMgr.setDeviceId(deviceId);
        } else {
            deviceId = "";
            sessionMgr.setDeviceId("");
            ret = false;
        }

        return ret;
    }

    /**
     * Method is to create Json Object of parameters required for signup
     * and send it with the OkHttp request manager.
     */
    private void signupRequest() {
        // Cleared before sending so the upload success callback will not post a duplicate while
        // this request is pending.
        isSignupRequset = false;
        JSONObject jsonObj = new JSONObject();
        try {
            //create JSON Object
            jsonObj.put("ent_first_name", fName);
            jsonObj.put("ent_last_name", lName);
            jsonObj.put("ent_email", email);
            jsonObj.put("ent_password", password);
            jsonObj.put("ent_mobile", contactNo);
            jsonObj.put("ent_dev_id", deviceId);
            jsonObj.put("ent_push_token", sessionMgr.getFirebaseToken());
            jsonObj.put("ent_device_type", AppConstants.getDeviceType.value);
            jsonObj.put("ent_date_time", Utility.getCurrentGmtTime());
            // Empty when no upload has succeeded.
            jsonObj.put("ent_profile_pic",imgURL);
            Utility.printLog("RegistrationAct signupRequest request prepared");
            OkHttpRequestMgr okHttpRequestMgr= OkHttpRequestMgr.getOkHttpRequestMgr();
            okHttpRequestMgr.doStringRequest(this, VariableConstants.API_SERVER_URL + "/api/services.php/masterSignup1", jsonObj,new OkHttpRequestMgr.OkHttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("RegistrationAct signupRequest onSuccess JSON DATA" + result);
                    if (pDialog != null) {
                        pDialog.dismiss();
                        // Dismissed and cancelled before handling, so any alert shown by the
                        // handler is not hidden behind it.
                        pDialog.cancel();
                    }
                    signupResponseHandler(result);
                }

                @Override
                public void onError(String error) {
                    // Network failure restores both flags, so the next sign-up tap validates again
                    // and re-uploads the picture.
                    isSignupRequset=true;
                    isPictureTaken=true;
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog.cancel();
                    }
                    Utility.printLog("RegistrationAct loginRequest onError JSON DATA Error" + error);
                }
            });
        } catch (JSONException exp) {
            Utility.printLog("ArvdAtShopAct updateEditedOrderList onError JSON DATA JSONException" + exp);
        }
    }

    /**
     * Method to handle response received.
     */
    private void signupResponseHandler(String rcvdJsonResponse) {
        Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse: "+rcvdJsonResponse);
        if (rcvdJsonResponse!=null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errorNum = Integer.parseInt(jsnResponse.getString("errNum"));
                String errorMsg = jsnResponse.getString("errMsg");
                int errorFlag = Integer.parseInt(jsnResponse.getString("errFlag"));

                // Flag 0 shows a success alert through adFinishCrntActivity with the server
                // message; flag 1 resets the flags and passes the number and message to
                // Utility.apiErrorResponseHandler.
                if(errorFlag == 0){// 0 :: Success

                    myAlertDialogs.adFinishCrntActivity(SignupActivity.this, getString(R.string.yay), errorMsg);

                }else if(errorFlag == 1){// 1 :: Failure
                    isSignupRequset=true;
                    isPictureTaken=true;
                    Utility.apiErrorResponseHandler(SignupActivity.this, errorNum, errorMsg);

                }else {// Some other value than 0 and 1.
                    myAlertDialogs.adNotificationAlert(SignupActivity.this, getString(R.string.oops), getString(R.string.smthWentWrong), false);
                }
            }catch (Exception e){
                isSignupRequset=true;
                isPictureTaken=true;
                Utility.printLog("RegistrationAct signupResponseHandler exception : " + e);
            }
        }else{
            isSignupRequset=true;
            isPictureTaken=true;
            Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Uploads the cropped file under ProfilePicture/ plus its file name. For example
     * Driver987654321.png is stored under ProfilePicture/Driver987654321.png, and imgURL becomes
     * AWS_URL plus the bucket path and that same key.
     */
    private void uploadPicToAmazon(){
        UploadAmazonS3 uploadAmazonS3=UploadAmazonS3.getInstance(SignupActivity.this,"YOUR_IDENTITY_POOL_ID");
        // getPath on the file Uri gives the local path of the cropped image that was uploaded.
        uploadAmazonS3.Upload_data("YOUR_BUCKET_NAME","ProfilePicture/"+newProfileImageUri.getLastPathSegment(), new File(newProfileImageUri.getPath()), new UploadAmazonS3.Upload_CallBack() {
            @Override
            public void sucess(String sucess) {
                imgURL=VariableConstants.AWS_URL + "YOUR_BUCKET_NAME/ProfilePicture/"+newProfileImageUri.getLastPathSegment();
                Utility.printLog("url",VariableConstants.AWS_URL + "YOUR_BUCKET_NAME/ProfilePicture/"+newProfileImageUri.getLastPathSegment());
                // Posts sign-up only when no request has been sent since the last failure.
                if(isSignupRequset) {
                    signupRequest();
                }
            }

            @Override
            public void error(String errormsg) {
                Utility.printLog("error",errormsg);
                // the picture stays chosen, so the next tap on sign up uploads it again
                isPictureTaken = true;
                // Only the dialog is closed; no message is shown to the user on upload failure.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        // Dismiss action sheet on activity finish and avoid window leaks exception.
        if(actionSheet!=null) {
            actionSheet.dismiss();
            actionSheet=null;
        }
        pDialog=null;
        myAlertDialogs=null;
        sessionMgr=null;
        Utility.freeMemory();

        super.onDestroy();
    }
}
