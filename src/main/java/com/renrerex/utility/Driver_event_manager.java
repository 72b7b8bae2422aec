/*
 * Singleton that builds driver status messages from SessionManager values and the last stored
 * coordinates in VariableConstants, then sends them through ApplicationController.emit on the
 * shared socket. Every outgoing map passes through publishOnPubnub, which adds pid when absent.
 * Because emit drops messages while the socket is down, a publish is lost rather than retried.
 * subscribe and unsubscribePubnub only swap the booking callback held by the Application.
 */
package com.renrerex.utility;

import android.content.Context;
import android.util.Log;

import com.renrerex.Interfacce_manager.BookingCallack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Driver_event_manager
{
    /**
     * Overwritten on every getInstance call, while the instance keeps the SessionManager and
     * Application taken from the first context.
     */
    private static Context mContext;

    private SessionManager sessionMgr;
    private static Driver_event_manager myPubnub = null;
    private ApplicationController app_controlar;

    public static Driver_event_manager getInstance(Context context)
    {
        mContext = context;

        // Only the first call constructs the instance; later calls return it unchanged whatever
        // context they pass.
        if (myPubnub == null)
        {
            myPubnub = new Driver_event_manager(context);
        }
        return myPubnub;
    }


    private Driver_event_manager(Context context) {
        sessionMgr = new SessionManager(context);
        // The context's application must be ApplicationController, or this cast throws
        // ClassCastException on the first getInstance.
        app_controlar = (ApplicationController)context.getApplicationContext();

    }



    public void subscribe(BookingCallack callack)
    {
        app_controlar.setBooking_callback(callack);
    }


    /**
     * One status change sends two messages on SERVER_CHANNEL: the full status built here, then the
     * summary from publishOrderStatus4Godsview.
     */
    public void publishOrderStatus(String bid, String subid, String passengerChannel, String orderDate, String orderStatus)
    {
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("a", orderStatus);
        message.put("e_id", sessionMgr.getDriverEmailId());
        // Coordinates are read from static fields at call time, so they hold whatever location was
        // last stored, not a fresh fix.
        message.put("lt", String.valueOf(VariableConstants.LATITUDE_LAST_UPDATED));
        message.put("lg", String.valueOf(VariableConstants.LONGITUDE_LAST_UPDATED));
        message.put("ph", sessionMgr.getDriverPhoneNo());
        message.put("dt", orderDate);
        message.put("bid", bid);
        message.put("chn", sessionMgr.getDriverChannel());

        // subid is added only when it is not the empty string, so an empty subid leaves the key
        // out of the message.
        if(!"".equals(subid))
        {
            message.put("subid", subid);
        }

        publishOnPubnub(ServerSocketEvents.SERVER_CHANNEL.value, message);
        /*Published in GodsView*/
        publishOrderStatus4Godsview(bid,orderStatus);
    }

    private void publishOrderStatus4Godsview(String bid,String orderStatus)
    {
        HashMap<String, String> msg = new HashMap<String, String>();

        msg.put("a",orderStatus);
        msg.put("bid", bid);
        msg.put("chn", sessionMgr.getDriverChannel());
        // cityid, driverid and id are sent as empty strings, so these keys are present but blank.
        msg.put("cityid","");
        msg.put("driverid","");
        msg.put("e_id", sessionMgr.getDriverEmailId());
        msg.put("Fname", sessionMgr.getDriverFirstName());
        msg.put("id", "");
        msg.put("lt", String.valueOf(VariableConstants.LATITUDE_LAST_UPDATED));
        msg.put("lg", String.valueOf(VariableConstants.LONGITUDE_LAST_UPDATED));
        msg.put("mobileNO", sessionMgr.getDriverPhoneNo());
        msg.put("ProfilePic", sessionMgr.getDriverProfilePic());

        publishOnPubnub(ServerSocketEvents.SERVER_CHANNEL.value, msg);
    }

    public void publishLocation()
    {
        String driverName = sessionMgr.getDriverFirstName() + " " + sessionMgr.getDriverLastName();
        // Sends nothing unless the driver is both logged in and on the job; the name is still
        // built first.
        if ((sessionMgr.getIsDriverLoggedIn()) && sessionMgr.getIsDriverOnJob())
        {
            HashMap<String, String> msg_update = new HashMap<>();
            msg_update.put("name",driverName);
            msg_update.put("profilePic",sessionMgr.getDriverProfilePic());

            // flag is "1" while an order is started, "0" otherwise.
            if(sessionMgr.getIsOrderStarted())
            {
                msg_update.put("flag","1");
            }
            else
            {
                msg_update.put("flag","0");
            }
            msg_update.put("tp",sessionMgr.getVehTypeId());
            msg_update.put("a", AppConstants.getOffTheJob.value);
            msg_update.put("lt",""+VariableConstants.LATITUDE_LAST_UPDATED);
            msg_update.put("lg",""+VariableConstants.LONGITUDE_LAST_UPDATED);
            msg_update.put("e_id",sessionMgr.getDriverEmailId());
            // This message takes the phone number from getDriverPhone, while the status messages
            // use getDriverPhoneNo.
            msg_update.put("mobileNO",sessionMgr.getDriverPhone());

            publishOnPubnub(ServerSocketEvents.UPDATE_PROVIDER.value, msg_update);
        }
    }

    /**
     * Map values become JSON string values; pid is added only when the map lacks it, so a
     * caller-supplied pid is kept.
     */
    public void publishOnPubnub(String event_name,HashMap message)
    {
        JSONObject obj = new JSONObject(message);
        try {
            if(!obj.has("pid"))
            {
                obj.put("pid",sessionMgr.getDriverId());
            }

        } catch (JSONException e) {
            // If adding pid fails the exception is only printed and the message is still emitted,
            // without pid.
            e.printStackTrace();
        }

        app_controlar.emit(event_name,obj);
    }


    /**
     * The action code "11" is written as a literal rather than taken from AppConstants, and the
     * message goes to ACCEPT_NEW_ORDER.
     */
    public void publishNewOrderAccepted(String booking_id,String receivedDt)
    {
        HashMap<String, String> msg_update = new HashMap<>();
        msg_update.put("a", "11");
        msg_update.put("e_id", sessionMgr.getDriverEmailId());
        msg_update.put("tp", sessionMgr.getVehTypeId());
        msg_update.put("lt",""+VariableConstants.LATITUDE_LAST_UPDATED);
        msg_update.put("lg",""+VariableConstants.LONGITUDE_LAST_UPDATED);
        msg_update.put("bid", booking_id);
        msg_update.put("receiveDt", receivedDt);

        publishOnPubnub(ServerSocketEvents.ACCEPT_NEW_ORDER.value,msg_update);
    }


    public void publishAptCanceled(String bid, String passengerChannel, String reason) {
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("a", AppConstants.getAptStatus_Canceled.value);
        message.put("e_id", sessionMgr.getDriverEmailId());
        message.put("lt", String.valueOf(VariableConstants.LATITUDE_LAST_UPDATED));
        message.put("lg", String.valueOf(VariableConstants.LONGITUDE_LAST_UPDATED));
        message.put("r", reason);
        message.put("bid", bid);
        message.put("chn", sessionMgr.getDriverChannel());
        Log.i("Driver_event_manager", "Publish Passenger Channel" + passengerChannel + "  message: " + message.toString());
        // Unlike the other publishers, the socket event name is the passengerChannel string
        // itself, with the reason carried in "r".
        publishOnPubnub(passengerChannel, message);
    }

    /**
     * Clears the Application's booking callback so booking_status events stop reaching the old
     * listener, and records the unsubscribed flag in the session; ForeGroundService's static
     * callbacks are left as they are.
     */
    public void unsubscribePubnub()
    {
        app_controlar.setBooking_callback(null);
        sessionMgr.setIsPubnubSubscribed(false);
    }
}
