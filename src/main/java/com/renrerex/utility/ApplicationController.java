/*
 * Application subclass that owns the process-wide socket.io client and routes its events to
 * registered callbacks. onCreate creates and connects the socket once and binds ConnectionService,
 * which calls back into hasInternetConnection when connectivity returns. The connect listener
 * unbinds that checker and the disconnect listener rebinds it while the session says the app is
 * live, so the checker runs only between a drop and the next connection. Other classes reach the
 * socket statically through getSocketInstance or send through emit.
 */
package com.renrerex.utility;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.renrerex.Interfacce_manager.BookingCallack;
import com.renrerex.Interfacce_manager.Booking_listenerCallback;
import com.renrerex.Interface_Manager.Socket_Response_Callback;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationController extends Application implements ConnectionService.ConnectionServiceCallback
{


    private Socket_Response_Callback callback;

    private BookingCallack bookingCallack;

    private Booking_listenerCallback bookingListenrcallback = null;

    /**
     * Static so getLocationServiceIntent can hand it out without an instance; it is null until
     * onCreate has run.
     */
    private static Intent locationServiceIntent;

    private SessionManager sessionMgr;

    private MyAlertDialogs myAlertDialogs;

    /**
     * One socket shared by the whole process; ForeGroundService attaches its own handlers to this
     * same object through getSocketInstance.
     */
    private static Socket mSocket;

    /**
     * Guards stopInternetCheckingService so unbindService is not called without a live binding,
     * which would throw IllegalArgumentException.
     */
    private boolean bound = false;

    private ConnectionService myService;

    private ServiceConnection serviceConnection;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sessionMgr = new SessionManager(this);
        myAlertDialogs = new MyAlertDialogs();

        // The intent is only built here, not started; others obtain it through
        // getLocationServiceIntent.
        locationServiceIntent = new Intent(this, LocationService.class);
        startService(new Intent(this, Socket_disconnect_manager.class));

        initializeSocket();
        start_NetworkChecker_service();
    }


    /*
     * Socket services
     */
    private void initializeSocket() {
        // The socket is created only on the first call; if SOCKET_URL is malformed the
        // URISyntaxException is printed and mSocket stays null, so isSocketConnected stays false
        // and emit sends nothing.
        if (mSocket == null)
        {
            synchronized (ApplicationController.class)
            {
                try
                {
                    mSocket = IO.socket(VariableConstants.SOCKET_URL);
                    // Listeners are attached before connect so the connect event cannot arrive
                    // before its handler exists.
                    initializeListeners();
                    connectSocket();
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Socket getSocketInstance()
    {
        return mSocket;
    }


    /*
     *
     * To start Background service for Network connectivity checking.
     */
    private void start_NetworkChecker_service() {
        // An earlier binding is released before its connection is replaced.
        stopInternetCheckingService();
        // onServiceConnected registers this Application as the service's
        // ConnectionServiceCallback, which is how hasInternetConnection and
        // hasNoInternetConnection get invoked.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                ApplicationController.this.bound = true;
                ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
                ApplicationController.this.myService = binder.getService();
                ApplicationController.this.myService.setCallbacks(ApplicationController.this);
            }

            public void onServiceDisconnected(ComponentName name) {
                ApplicationController.this.bound = false;
            }
        };
        // bound takes bindService's return value at once, so it can be true before
        // onServiceConnected runs; BIND_AUTO_CREATE creates the service if it is not running.
        bound = bindService(new Intent(this, ConnectionService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    public void connectSocket() {
        // Skipped when already connected; otherwise socket.io connects asynchronously and the
        // connect listener fires later.
        if (!isSocketConnected()) {
            synchronized (ApplicationController.class) {
                Log.d("socket", "Connecting");
                mSocket.connect();
            }
        }
    }

    /*
     * To emit data to server
     */

    public void emit(String eventName, JSONObject obj) {
        // When not connected the message is neither sent nor queued, and the caller gets no signal
        // that it was dropped.
        if (isSocketConnected())
        {
            Log.d("socket12", obj.toString() + " " + eventName);

            // The acknowledgement handler only logs the server's reply, serialized with Gson;
            // nothing reaches the caller.
            mSocket.emit(eventName, obj, new Ack() {
                @Override
                public void call(Object... args) {

                    Gson gson = new Gson();
                    String response = gson.toJson(args);
                    Log.d("socket_res", response);

                }
            });

        }
    }

    /*
     * To disconnect socket
     */
    public void disconnect_Socket() {
        Log.d("Disc", "Yes " );
        // mSocket is kept after disconnect, so connectSocket later reconnects the same instance
        // with its listeners still attached.
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    public boolean isSocketConnected()
    {
        boolean isConnected = (mSocket != null && mSocket.connected());
        return isConnected;
    }

    private void initializeListeners()
    {
        if (mSocket != null)
        {
            // booking_status and booking_listener are also registered by ForeGroundService on this
            // socket, so both handlers run for each such event until ForeGroundService calls off
            // for it, which removes every handler for that event, these included.
            mSocket.on(ServerSocketEvents.connect.value, connect);
            mSocket.on(ServerSocketEvents.disconnect.value, disconnect);
            mSocket.on(ServerSocketEvents.connectError.value, connectError);
            mSocket.on(ServerSocketEvents.timeout.value, timeout);
            mSocket.on(ServerSocketEvents.UPDATE_PROVIDER.value,listen_update_provider);
            mSocket.on(ServerSocketEvents.PROVIDER_STSTUS.value,listen_provider_status);
            mSocket.on(ServerSocketEvents.SERVER_CHANNEL.value,listen_server);
            mSocket.on(ServerSocketEvents.BOOKING_STATUS.value,booking_status);
            mSocket.on(ServerSocketEvents.BOOKING_LISTENER.value,booking_listener);
        }
    }


    /**
     * Only one booking callback is held; a new call replaces the old one, and null (as
     * unsubscribePubnub passes) stops delivery.
     */
    public void setBooking_callback(BookingCallack callback)
    {
        bookingCallack = callback;
    }

    public void setBookingListenrcallback(Booking_listenerCallback callback)
    {
        bookingListenrcallback = callback;
    }



    /*
     *To initializing call back
     */
    public void init_Callback(Socket_Response_Callback temp_callback)
    {
        callback = temp_callback;
    }


    public static Intent getLocationServiceIntent()
    {
        return locationServiceIntent;
    }


    @Override
    public void onTerminate() {
        // onTerminate is only called in emulated processes, so on a device this unbind does not
        // run.
        super.onTerminate();
        stopInternetCheckingService();
    }

    private void stopInternetCheckingService() {
        if (serviceConnection != null && bound) {
            bound = false;
            unbindService(serviceConnection);
        }
    }

    public MyAlertDialogs getMyAlertDialogs() {
        // Recreates the dialogs helper if it is missing, so callers never receive null.
        if (myAlertDialogs == null)
            myAlertDialogs = new MyAlertDialogs();
        return myAlertDialogs;
    }

    /**
     * Connectivity is back: retry the socket if it is down; if it is already up the checker has no
     * more work and is unbound.
     */
    @Override
    public void hasInternetConnection() {
        if (!isSocketConnected()) {
            connectSocket();
        } else {
            stopInternetCheckingService();
        }
    }

    /**
     * No action is taken; reconnection waits until hasInternetConnection is reported.
     */
    @Override
    public void hasNoInternetConnection() {
    }

    /*
    * Socket Intity Listener
    */

    private Emitter.Listener connect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            // Once connected, connectivity polling is no longer needed, so the checker binding is
            // released.
            stopInternetCheckingService();
            Log.d("socket", "Connected");
        }
    };

    private Emitter.Listener disconnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            Log.d("socket", "DisConnected");
            // The checker is rebound only while the session reports the app live; otherwise
            // nothing here retries the connection after a drop.
            if (sessionMgr.getIsAppLive())
                start_NetworkChecker_service();
        }
    };
    private Emitter.Listener connectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

        }
    };
    private Emitter.Listener listen_server = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            Gson g = new Gson();

            String temp = g.toJson(args);
            Log.d("socket",temp);
        }
    };

    private Emitter.Listener booking_status = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // The first argument is cast straight to JSONObject and forwarded as text; unlike
            // booking_listener there is no parse step or error path.
            JSONObject jsonObject = (JSONObject) args[0];
            Log.d("ResDat",jsonObject.toString());

            if(bookingCallack!=null)
            {
                bookingCallack.onSuccess(jsonObject.toString());
            }
        }
    };


    private Emitter.Listener booking_listener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // Concatenating with "" turns any payload into text before parsing; a null argument
            // becomes "null", which fails to parse as an object, so the callback gets onError with
            // a fixed message rather than the payload.
            String payload= ""+args[0];
            Log.d("res1z",payload);
            try {
                JSONObject jsonObject = new JSONObject(payload);

                if(bookingListenrcallback!=null)
                {
                    bookingListenrcallback.onSuccess(jsonObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();

                if(bookingListenrcallback!=null)
                {
                    bookingListenrcallback.onError("Error data!");
                }
            }
        }
    };

    /**
     * listen_provider_status, listen_update_provider and timeout are registered but do nothing
     * when their events arrive.
     */
    private Emitter.Listener listen_provider_status = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };
    private Emitter.Listener listen_update_provider = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };
    private Emitter.Listener timeout = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };

}
