/*
 * Shows the signed-in driver's profile, vehicle details, rating and earnings, fetched from the
 * server each time the view is built. onCreate makes the SessionManager that supplies the session
 * token and device id. onCreateView binds every TextView, applies the Oswald Light font, then
 * posts the getMasterProfile request. On success the body goes to getProfileDetailsHandler, which
 * parses it with Gson, fills the views, formats money as Indonesian rupiah and loads the picture
 * with Picasso; both the success and the error path dismiss and clear the shared progress dialog.
 * onDestroy releases the dialog and the session manager.
 */
package com.renrerex.home;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.gson.Gson;
import com.renrerex.pojo.ProfileDetailResponse;
import com.renrerex.pojo.ProfileDetailsData;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private ImageView ivProfilePic;
    private SessionManager sessionMgr;
    private ProgressDialog pDialog;
    /**
     * Holds the last resolved picture URL; it stays empty until a response carries a non-empty
     * pPic, and keeps its older value when a later response's pPic is empty.
     */
    private String imageUrl = "";

    /**
     * Value views and their title labels, all assigned in initializeViews, which must run before
     * addTypeface or the response handler touches them.
     */
    private TextView firstName, lastName, mobile, emailId, totalEarning, weekEarning, monthEarning, lastBill,
            todayEarning, rating, totalBooking, tvDriverDetails, tvStatistics, tv_vehicle_detail, tvVehicleMake,
            tvVehicleType, tvSeatingCapacity, tvLicencePlate, tvInsurence, tvExpiryDate,
            monthEarningTitle, lastBillTitle, weekEarningTitle, todayEarningTitle,
            emailIdTitle, mobileTitle, totalEarningTitle,
            totalBookingTitle, ratingTitle,
            tvVehicleMakeTitle, tvVehicleTypeTitle, tvSeatingCapTitle, tvLicencePlateTitle, tvInsurenceTitle, tvExpiryDateTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so it already exists when onCreateView sends the
        // request that reads its token and device id.
        sessionMgr = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_profile, null);
        initializeViews(view);
        // Runs on every view creation, so a view rebuilt after returning from the back stack
        // fetches the profile again.
        getProfileDetails();
        return view;
    }

    private void initializeViews(final View view) {
        firstName = (TextView) view.findViewById(R.id.tvFirstName_ProfileLayout);
        lastName = (TextView) view.findViewById(R.id.tvLastName_ProfileLayout);

        emailIdTitle = (TextView) view.findViewById(R.id.emailTitle);
        emailId = (TextView) view.findViewById(R.id.tvEmailId_ProfileLayout);
        mobileTitle = (TextView) view.findViewById(R.id.mobileTitle);
        mobile = (TextView) view.findViewById(R.id.tvMobile_ProfileLayout);
        totalEarningTitle = (TextView) view.findViewById(R.id.tvTotalEarningTitle);
        totalEarning = (TextView) view.findViewById(R.id.tvTotalEarning);
        monthEarningTitle = (TextView) view.findViewById(R.id.tvMonthEarningTitle);
        monthEarning = (TextView) view.findViewById(R.id.tvMonthEarning);
        weekEarningTitle = (TextView) view.findViewById(R.id.tvWeekEarningTitle);
        weekEarning = (TextView) view.findViewById(R.id.tvWeekEarning);
        todayEarningTitle = (TextView) view.findViewById(R.id.tvTodayEarningTitle);
        todayEarning = (TextView) view.findViewById(R.id.tvTodayEarning);
        lastBillTitle = (TextView) view.findViewById(R.id.tvLastBillTitle);
        lastBill = (TextView) view.findViewById(R.id.tvLastBill);

        totalBookingTitle = (TextView) view.findViewById(R.id.tvTotalBookingTitle);
        totalBooking = (TextView) view.findViewById(R.id.tvTotalBooking);

        ratingTitle = (TextView) view.findViewById(R.id.tvRatingTitle);
        rating = (TextView) view.findViewById(R.id.tvRating);

        tvDriverDetails = (TextView) view.findViewById(R.id.tv_DriverDetails);
        tvStatistics = (TextView) view.findViewById(R.id.tv_Statistics);

        ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);

        tv_vehicle_detail = (TextView) view.findViewById(R.id.tv_vehicle_detail);

        tvVehicleMake = (TextView) view.findViewById(R.id.tvVehicleMake);
        tvVehicleMakeTitle = (TextView) view.findViewById(R.id.tvVehicleMakeTitle);

        tvVehicleType = (TextView) view.findViewById(R.id.tvVehicleType);
        tvVehicleTypeTitle = (TextView) view.findViewById(R.id.tvVehicleTypeTitle);

        tvSeatingCapacity = (TextView) view.findViewById(R.id.tvSeatingCapacity);
        tvSeatingCapTitle = (TextView) view.findViewById(R.id.tvSeatingCapTitle);

        tvLicencePlate = (TextView) view.findViewById(R.id.tvLicencePlate);
        tvLicencePlateTitle = (TextView) view.findViewById(R.id.tvLicencePlateTitle);

        tvInsurence = (TextView) view.findViewById(R.id.tvInsurence);
        tvInsurenceTitle = (TextView) view.findViewById(R.id.tvInsurenceTitle);

        tvExpiryDate = (TextView) view.findViewById(R.id.tvExpiryDate);
        tvExpiryDateTitle = (TextView) view.findViewById(R.id.tvExpiryDateTitle);

        // Must come after all the lookups, because addTypeface reads these fields and a field
        // still null (an id absent from frag_profile) would throw there.
        addTypeface();

    }

    private void addTypeface() {

        // Every label and value except the profile image gets the font; a text view added to the
        // layout needs adding here too to match.
        TextView[] textViews = {firstName, lastName, tvStatistics, tvDriverDetails, rating,
                ratingTitle, totalBooking, totalBookingTitle, lastBill, lastBillTitle, todayEarning,
                todayEarningTitle, emailIdTitle, emailId, mobileTitle, mobile, totalEarningTitle,
                totalEarning, monthEarningTitle, monthEarning, weekEarningTitle, weekEarning,
                tv_vehicle_detail, tvVehicleMake, tvVehicleMakeTitle, tvVehicleType,
                tvVehicleTypeTitle, tvSeatingCapTitle, tvSeatingCapacity, tvLicencePlate,
                tvLicencePlateTitle, tvInsurence, tvInsurenceTitle, tvExpiryDate, tvExpiryDateTitle
        };
        for (TextView textView : textViews) {
            // Loads the font from the activity's assets once per view in the array.
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * This method will call the getMasterProfile API for getting the Profile details.
     */
    private void getProfileDetails() {
        if (Utility.isNetworkAvailable(getActivity())) {

            // The dialog is reused while it exists; both callback paths null it after dismissing,
            // so the next call builds a fresh one.
            if (pDialog == null) {
                pDialog = Utility.GetProcessDialog(getActivity());
                // Not cancelable, so it stays up until a callback dismisses it.
                pDialog.setCancelable(false);
            }
            pDialog.setMessage(getResources().getString(R.string.pleaseWait));
            pDialog.show();

            // Request body: session token, device id and the current GMT time, all read at call
            // time.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("ent_sess_token", sessionMgr.getSessionToken());
                jsonObj.put("ent_dev_id", sessionMgr.getDeviceId());
                jsonObj.put("ent_date_time", Utility.getCurrentGmtTime());

                Utility.printLog("ProfileFrag getAppointmentStatusRequest MainActivity request sent");

                OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr.getOkHttpRequestMgr();
                // onSuccess defers everything, including dismissing the dialog, to
                // getProfileDetailsHandler.
                okHttpRequestMgr.doStringRequest(getActivity(),
                        VariableConstants.SERVER_URL + "/app/services.php/getMasterProfile",
                        jsonObj, new OkHttpRequestMgr.OkHttpRequestCallback() {

                            /**
                             * This overridden method will be called on success.
                             */
                            @Override
                            public void onSuccess(String result) {
                                Utility.printLog("ProfileFrag getProfileDetails onSuccess JSON DATA"
                                        + result);
                                getProfileDetailsHandler(result);
                            }

                            /**
                             * This overridden method will be called on error.
                             */
                            @Override
                            public void onError(String error) {
                                // Hide the progress dialog if showed
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                    pDialog = null;
                                }
                                // Any exception while showing the toast or logging is printed
                                // instead of escaping the callback.
                                try {
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                                            .show();

                                    Utility.printLog("ProfileFrag getProfileDetails onError JSON "
                                            + "DATA Error" + error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        } else {
            // Showing the alert message to the user
            MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
            // Without a network no request is sent and no progress dialog is shown.
            myAlertDialogs.adNotificationAlert(getActivity(), getActivity()
                            .getString(R.string.oops),
                    getActivity().getString(R.string.noNetwork), false);
        }

    }

    /**
     * This method will receive the Profile JSON response, parse it and show it in the views.
     *
     * @param rcvdJsonResponse the raw response body
     */
    private void getProfileDetailsHandler(final String rcvdJsonResponse) {
        Utility.printLog("ProfileFrag getProfileDetailsHandler rcvdJsonResponse: "
                + rcvdJsonResponse);

        // Hide the progress dialog if showed
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

        // A null or empty body skips parsing and leaves every view unchanged; it is only logged.
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                Gson gson = new Gson();
                ProfileDetailResponse profileDetailResponse = gson.fromJson(rcvdJsonResponse,
                        ProfileDetailResponse.class);

                // errFlag and errNum arrive as strings; a null or non-numeric value makes parseInt
                // throw, and the catch below only logs it.
                int errFlag = Integer.parseInt(profileDetailResponse.getErrFlag());
                int errNum = Integer.parseInt(profileDetailResponse.getErrNum());
                String errMsg = profileDetailResponse.getErrMsg();

                // Success means exactly errFlag 0 with errNum 21; errFlag 0 with any other number
                // falls to the last branch and just toasts errMsg, while errFlag 1 goes to the
                // shared API error handler with the number and message.
                if (errFlag == 0 && errNum == 21) {
                    ProfileDetailsData profileDetailsData = profileDetailResponse.getData();
                    firstName.setText(profileDetailsData.getfName());
                    lastName.setText(profileDetailsData.getlName());
                    // Saves the mobile number in the session as well as showing it below.
                    sessionMgr.setDriverPhoneNo(profileDetailsData.getMobile());

                    tvVehicleMake.setText(profileDetailsData.getVehMake());
                    tvVehicleType.setText(profileDetailsData.getVehicleType());
                    tvSeatingCapacity.setText(profileDetailsData.getSeatCapacity());
                    tvInsurence.setText(profileDetailsData.getVehicleInsuranceNum());
                    tvLicencePlate.setText(profileDetailsData.getLicPlateNum());
                    tvExpiryDate.setText(profileDetailsData.getVehicleInsuranceExp());

                    rating.setText(profileDetailsData.getAvgRate());
                    totalBooking.setText(profileDetailsData.getTotRats());

                    // convertToIndonesianCurrency throws on a null or non-numeric amount; the
                    // outer catch then skips every later update, so the email, mobile, remaining
                    // earnings and picture keep their old content.
                    lastBill.setText(convertToIndonesianCurrency(profileDetailsData.getLastBilledAmt()));
                    todayEarning.setText(convertToIndonesianCurrency(profileDetailsData.getTodayAmt()));

                    emailId.setText(profileDetailsData.getEmail());
                    mobile.setText(profileDetailsData.getMobile());
                    totalEarning.setText(convertToIndonesianCurrency(profileDetailsData.getTotalAmt()));
                    monthEarning.setText(convertToIndonesianCurrency(profileDetailsData.getMonthAmt()));
                    weekEarning.setText(convertToIndonesianCurrency(profileDetailsData.getWeekAmt()));

                    // Absolute https picture URLs are used as they are, other names get the pictures base URL
                    if (profileDetailsData.getpPic().contains("https")) {
                        imageUrl = profileDetailsData.getpPic();
                    } else if (!"".equals(profileDetailsData.getpPic())) {

                        imageUrl = VariableConstants.API_SERVER_URL + "/app/pics/" + profileDetailsData.getpPic();
                    }

                    if (imageUrl != null && !"".equals(imageUrl)) {

                        // load image from url
                        try {
                            // A malformed string makes URL throw; the catch prints it and the
                            // image view keeps whatever it showed.
                            URL myUrl = new URL(imageUrl.trim());

                            Utility.printLog("MainAct URL " + myUrl.toExternalForm()
                                    .replace(" ", "%20"));

                            // Spaces are escaped as %20 before loading, and Picasso scales the
                            // image to 200 by 200 pixels before putting it into the image view.
                            Picasso
                                    .with(getActivity())
                                    .load(myUrl.toExternalForm().replace(" ", "%20")).resize
                                    (200, 200)
                                    .into(ivProfilePic);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (errFlag == 1) {
                    // Error response handling method
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                } else {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Utility.printLog("ProfileFrag getAppointmentDetailsHandler exception : " + e);
            }
        } else {
            Utility.printLog("ProfileFrag getAppointmentDetailsHandler rcvdJsonResponse == null " +
                    "or empty");
        }
    }


    @Override
    public void onDestroy() {
        // released here, not with the view: onCreate made sessionMgr, and a new view reuses it
        if (pDialog != null) {
            // Dismissing here keeps a still-showing dialog from outliving the fragment.
            pDialog.dismiss();
        }
        pDialog = null;
        sessionMgr = null;

        // Runs before super.onDestroy so the release steps finish before the base class tears
        // down.
        Utility.freeMemory();

        super.onDestroy();
    }

    /**
     * Formats a decimal string as currency for the in-ID locale, the legacy code Java uses for
     * Indonesian. BigDecimal keeps the exact digits; for example "15000" typically becomes
     * "Rp15.000,00", with dots grouping thousands and a comma before the two decimals. A null
     * argument throws NullPointerException and text that is not a plain number throws
     * NumberFormatException, both left to the caller's catch.
     */
    private String convertToIndonesianCurrency(String strToConvert) {
        Locale indonesian = new Locale("in", "ID");
        NumberFormat numberFormatIndonesian = NumberFormat.getCurrencyInstance(indonesian);

        String strResult = numberFormatIndonesian.format(new BigDecimal(strToConvert));
        Log.d("check", "first one: Currency Format: " + strResult);
        return strResult;
    }
}
