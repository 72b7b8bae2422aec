package com.renrerex.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renrerex.pojo.NewBookingData;

/**
 * Wraps the app-wide preference file named by VariableConstants.PREF_NAME. Every instance opens
 * the same file, so values written through one instance are seen by all others.
 */
public class SessionManager {


    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    private static String password = "";



    public SessionManager(Context context) {
        this._context = context;
        // The application context is used so the preferences do not hold on to an activity or
        // service; MODE_PRIVATE keeps the file private to this app.
        pref = _context.getApplicationContext().getSharedPreferences(VariableConstants.PREF_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the life of the object. Each setter stages its value on it and
        // then writes it out, so a value is never left pending between calls.
        editor = pref.edit();
    }

    /**
     * Removes every key in this file, including the session token, the login flag and the cached
     * booking. The separate location log file is left untouched.
     */
    public void clearSharedPrefs(){
        editor.clear();
        editor.commit();
    }

    // ****** Storing the value of Session Token ******** //
    public void setSessionToken(String session) {
        editor.putString("SESSION_TOKEN", session);
        editor.commit();
    }

    // ****** getting value of Session Token ******* //

    public String getSessionToken(){
        // Returns null, not an empty string, when no token was ever stored, so callers must check
        // for null.
        return pref.getString("SESSION_TOKEN",null);
    }

    // ****** Storing the value of Firebase Token ******** //

    public void setFirebaseToken(String firebaseToken) {
        editor.putString("FIRE_BASE_TOKEN", firebaseToken);
        editor.commit();
    }

    public String getFirebaseToken(){
        return pref.getString("FIRE_BASE_TOKEN",null);
    }

    // ****** Storing the value of Device Id ******** //

    public void setDeviceId(String deviceId) {
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
    }

    public String getDeviceId(){
        return pref.getString("DEVICE_ID",null);
    }


    // *** to get login or logout -- true or false *****//

    public boolean getIsDriverLoggedIn(){
        // Returns false until a login has been saved, so a fresh install starts logged out.
        return pref.getBoolean("IS_LOGGED_IN",false);
    }

    public void setIsDriverLoggedIn(boolean isLoggedIn){
        editor.putBoolean("IS_LOGGED_IN",isLoggedIn);
        editor.commit();
    }

    // **** to set driver current Lat ****//

    public void setDriverCurrentLat(String latitude){
        editor.putString("LATITUDE",latitude);
        editor.commit();
    }

    // **** to get driver current Lat *****//

    public double getDriverCurrentLat(){
        // The coordinate is stored as text. A missing value reads as "0.0", which gives 0.0 after
        // parsing.
        String driverCurrentLatStr = pref.getString("LATITUDE","0.0");
        double driverCurrentLat = 0.0;
        try{
            // Text that does not parse, such as "abc", is swallowed and 0.0 is returned, so 0.0
            // can mean unset or unreadable as well as a real coordinate.
            driverCurrentLat = Double.parseDouble(driverCurrentLatStr);
        }catch (NumberFormatException e){

        }
        return driverCurrentLat;
    }

    // *** to set driver current Long ****//

    public void setDriverCurrentLng(String longitude){
        editor.putString("LONGITUDE",longitude);
        editor.commit();
    }

    // *** to get driver current Lng ****//

    public double getDriverCurrentLng(){
        // The same rules as for latitude apply: missing or unparsable text gives 0.0.
        String driverCurrentLongiStr = pref.getString("LONGITUDE","0.0");
        double driverCurrentLongi = 0.0;
        try
        {
            driverCurrentLongi =  Double.parseDouble(driverCurrentLongiStr);
        }catch (NumberFormatException e){}

        return driverCurrentLongi;
    }

    // *** to set driver email id ***//

    public void setDriverEmailId(String emailid){
        editor.putString("DRIVER_EMAIL",emailid);
        // apply() writes to disk in the background and returns at once. The commit() setters block
        // until the write finishes.
        editor.apply();
    }

    // *** to get driver email id ***//

    public String getDriverEmailId(){
        // Most string getters in this class return "" when the key is missing. Only the session,
        // Firebase and device tokens return null.
        return pref.getString("DRIVER_EMAIL","");
    }

    // *** to set driver password ***//
    // Kept in memory only, to refill the sign-in form after a logout; it is never written to the
    // preference file, and a copy stored there before is removed.

    public void setPassword(String pswd){
        password = pswd;
        editor.remove("password");
        editor.apply();
    }

    // *** to get driver password  ***//

    public String getPassword(){
        return password;
    }

    // *** to set driver first name ***//

    public void setDriverFirstName(String driverFName){
        editor.putString("DRIVER_F_NAME",driverFName);
        editor.apply();
    }

    // *** to get driver first name ***//

    public String getDriverFirstName(){
        return pref.getString("DRIVER_F_NAME","");
    }

    // *** to set driver last name ***//

    public void setDriverLastName(String driverLName){
        editor.putString("DRIVER_L_NAME",driverLName);
        editor.apply();
    }

    // *** to get driver last name ***//

    public String getDriverLastName(){
        return pref.getString("DRIVER_L_NAME","");
    }

    // *** to set driver phone no ***//

    public void setDriverPhoneNo(String phoneNo){
        editor.putString("DRIVER_PHONE_NO",phoneNo);
        editor.apply();
    }

    // *** to get driver phone number ***//

    public String getDriverPhoneNo(){
        return pref.getString("DRIVER_PHONE_NO","");
    }

    // *** to set driver profile url ****//

    public void setDriverProfilePicUrl(String driverProfilePicUrl){
        editor.putString("DRIVER_PROFILE_PIC_URL",driverProfilePicUrl);
        editor.apply();
    }

    // *** to get driver profile url ****//

    public String getDriverProfilePicUrl(){
        return pref.getString("DRIVER_PROFILE_PIC_URL","");
    }

    // *** to set driver profile pic path ****//

    public void setDriverProfilePicPath(String driverProfilePicPath){
        editor.putString("DRIVER_PROFILE_PIC_PATH",driverProfilePicPath);
        editor.apply();
    }

    // *** to get driver profile pic path ****//

    public String getDriverProfilePicPath(){
        return pref.getString("DRIVER_PROFILE_PIC_PATH","");
    }

    // *** to set vehicle typr id ****//

    public void setVehTypeId(String VehTypeId){
        editor.putString("VEHICLE_TYPE",VehTypeId);
        editor.apply();
    }


    // *** to get vehice type id ***//

    public String getVehTypeId(){
        return pref.getString("VEHICLE_TYPE","");
    }

    // *** to set presence channel ****//

    public void setPresenceChannel(String presenceChannel){
        editor.putString("PRESENCE_CHANNEL",presenceChannel);
        editor.apply();
    }

    // *** to get presence channel *****//

    public String getPresenceChannel(){
        return pref.getString("PRESENCE_CHANNEL","");
    }

    // *** to set listener channel ****//

    public void setListenerChannel(String listenerChannel){
        editor.putString("LISTENER_CHANNEL",listenerChannel);
        editor.apply();
    }

    // *** to get listener channel ****//

    public String getListenerChannel(){
        return pref.getString("LISTENER_CHANNEL","");
    }

    // *** to set server channel ***//

    public void setServerChannel(String serverChannel){
        editor.putString("SERVER_CHANNEL",serverChannel);
        editor.apply();
    }

    // *** to get server channel **//

    public String getServerChannel(){
        return pref.getString("SERVER_CHANNEL","");
    }

    // *** to set if app is killed or not ***//

    public void setAppLive(boolean isApplive){
        editor.putBoolean("APP_LIFE",isApplive);
        editor.apply();
    }

    // *** To get if app is killed or not ***//

    public boolean getIsAppLive(){
        return pref.getBoolean("APP_LIFE",false);
    }

    // *** to set driver channel ***//

    public void setDriverChannel(String driverChannel){
        editor.putString("DRIVER_CHANNEL",driverChannel);
        editor.apply();
    }

    // *** to get driver channel ***//

    public String getDriverChannel(){
        return pref.getString("DRIVER_CHANNEL","");
    }

    // *** to set boolean if presence chanel is subscribed or not ***//

    public void setIsPubnubSubscribed(boolean isPresenceSubscribed){
        editor.putBoolean("IS_PUBNUB_SUBSCRIBED",isPresenceSubscribed);
        editor.apply();
    }

    // *** to get boolean if presence channel is subscribed or not ***//

    public boolean getIsPubnubSubscribed(){
        return pref.getBoolean("IS_PUBNUB_SUBSCRIBED",false);
    }

    // *** to set boolean if Home Fragment is opend or not ***//

    public void setIsHomeFragmentisOpened(boolean isHomeFragmentIsOpend ){
        editor.putBoolean("IS_HOME_FRAG_OPENED",isHomeFragmentIsOpend);
        editor.apply();
    }

    // *** to get boolean if Home Fragment is opened or not ***//

    public boolean isHomeIsOpend(){
        return pref.getBoolean("IS_HOME_FRAG_OPENED",false);
    }

    // *** To set Last Rcvd Order ID ****//

    public void setLastRcvdOrderID(String lastOrderId){
        editor.putString("LAST_ORDER_ID",lastOrderId);
        editor.apply();
    }

    // *** to get last order id ***//

    public String getLastRcvdOrderID(){
        return pref.getString("LAST_ORDER_ID","");
    }

    // *** To set FlagNewBooking ****//

    public void setFlagNewBooking(boolean FlagNewBooking){
        editor.putBoolean("FLAG_NEW_BOOKING",FlagNewBooking);
        editor.apply();
    }

    // *** to get FlagNewBooking ***//

    public boolean getFlagNewBooking(){
        return pref.getBoolean("FLAG_NEW_BOOKING",false);
    }

    // *** To set Payload ****//

    public void setPayload(String Payload){
        editor.putString("PAYLOAD",Payload);
        editor.apply();
    }

    // *** to get Payload ***//

    public String getPayload(){
        return pref.getString("PAYLOAD","");
    }

    // *** To set CancelPushFlag ****//

    public void setCancelPushFlag(boolean CancelPushFlag){
        editor.putBoolean("CANCEL_PUSH_FLAG",CancelPushFlag);
        editor.apply();
    }

    // *** to get CancelPushFlag ***//

    public boolean isCancelPushFlag(){
        return pref.getBoolean("CANCEL_PUSH_FLAG",false);
    }


    // *** To set FlagForPayment ****//

    public void setFlagForPayment(boolean FlagForPayment){
        editor.putBoolean("PAYMENT_FLAG",FlagForPayment);
        editor.apply();
    }

    // *** to get FlagForPayment ***//

    public boolean isFlagForPayment(){
        return pref.getBoolean("PAYMENT_FLAG",false);
    }

    // *** to get is driver on job or not ****//

    public boolean getIsDriverOnJob(){
        // Unlike every other flag here, this defaults to true, so the driver counts as on the job
        // until false has been saved.
        return pref.getBoolean("ON_THE_JOB",true);
    }

    // **** to set is driver on the job or not ****//

    public void setIsDriverOnJob(boolean isDriverOnJob){
        editor.putBoolean("ON_THE_JOB",isDriverOnJob);
        editor.apply();
    }


    // ***** to set Vehical type ID ****//

    public void setVehicleType(String VehicleType){
        // "VehicleType" is a separate key from "VEHICLE_TYPE" used by setVehTypeId, so the two
        // values do not overwrite each other.
        editor.putString("VehicleType",VehicleType);
        editor.commit();
    }

    // ***** to get vehical type id ****//

    public String getVehicleType(){
        return pref.getString("VehicleType","");
    }

    // ***** to save if Apoint Started ****/
    public void setIsOrderStarted(boolean isAptStarted){
        editor.putBoolean("IS_ORDER_STARTED",isAptStarted);
        editor.apply();
    }

    // ***** To get if Apoint Started ****/
    public boolean getIsOrderStarted(){
        return pref.getBoolean("IS_ORDER_STARTED",false);
    }


    // ***** to set DriverPhone  ****//

    public void setDriverPhone(String DriverPhone){
        // "DriverPhone" is a separate key from "DRIVER_PHONE_NO", so the two phone values are
        // stored independently.
        editor.putString("DriverPhone",DriverPhone);
        editor.commit();
    }

    // ***** to get deiverPhone ****//

    public String getDriverPhone(){
        return pref.getString("DriverPhone","");
    }

    // ***** to save driver cityId ****/
    public void setCityId(String CityId){
        editor.putString("CityId",CityId);
        editor.commit();
    }

    // ***** To get city Id ****/
    public String getCityId(){
        return pref.getString("CityId","");
    }

    // ***** to save  driver id ****/
    public void setDriverId(String DriverId){
        editor.putString("DriverId",DriverId);
        editor.commit();
    }

    // ***** To get driver Id ****/
    public String getDriverId(){
        return pref.getString("DriverId","");
    }

    // ***** to DriverProfile pic ****//

    public void setDriverProfilePic(String driverProfilePic){
        editor.putString("driverProfilePic",driverProfilePic);
        editor.commit();
    }

    // ***** to get Driver Profile Pic ****//

    public String getDriverProfilePic(){
        return pref.getString("driverProfilePic","");
    }

    // ***** to set  job completion status ****//

    public void setJobCompletionStatus(int status){
        // Stored as an int; when nothing has been saved, the getter returns 0.
        editor.putInt("jobCompletionStatus",status);
        editor.commit();
    }
    // ***** to get  job completion status ****/
    public Integer getJobCompletionStatus(){
        return pref.getInt("jobCompletionStatus",0);
    }

    // ***** to set  Fare ****//

    public void setFare(String fare){
        editor.putString("FARE",fare);
        editor.commit();
    }
    // ***** to get   Fare ****/
    public String getFare(){
        return pref.getString("FARE","");
    }

    //****** to set bid ***********//
    public void setBid(String Bid){
        editor.putString("Bid",Bid);
        editor.commit();
    }

    public String getBid(){
        return pref.getString("Bid","");
    }

    //******* to set sub id ******//

    public void setSubId(String SubId){
        editor.putString("SubId",SubId);
        editor.commit();
    }

    public String getSubId(){
        return pref.getString("SubId","");
    }

    // ***** to set   NewBookingData ****//

    public void setNewBookingsData(NewBookingData newBookingsData){
        Gson gson = new Gson();
        String jsonStr = gson.toJson(newBookingsData);
        editor.putString("NEW_BOOKING_DATA",jsonStr);
        editor.apply();
    }
    // ***** To get   NewBookingData ****/
    public NewBookingData getNewBookingData(){
        Gson gson = new Gson();
        // An empty string is the default when nothing was saved; Gson is then asked to parse "",
        // and the caller should be ready for null.
        String jsonStr = pref.getString("NEW_BOOKING_DATA","");
        NewBookingData newBookingData = gson.fromJson(jsonStr, NewBookingData.class);
        return newBookingData;
    }

    //******* to set Published bid id ******//

    public void setBidPublish(String BidPublish){
        editor.putString("BidPublish",BidPublish);
        editor.commit();
    }

    public String getBidPublish(){
        return pref.getString("BidPublish","");
    }
}
