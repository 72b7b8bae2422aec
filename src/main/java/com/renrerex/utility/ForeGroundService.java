/*
 * Started service that keeps the app in the foreground with an ongoing notification and listens
 * for booking events on the socket owned by ApplicationController. The start action, or a null
 * intent, builds the notification, records the instance, attaches the handlers and calls
 * startForeground; the stop action removes the notification and stops the service. Events reach
 * static callbacks set through setBooking_callback and setBookingListenrcallback, so registrations
 * outlive any one service instance. onDestroy removes the handlers and disconnects the shared
 * socket.
 */
package com.renrerex.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import apra.master.driver.R;

import com.renrerex.Interfacce_manager.BookingCallack;
import com.renrerex.Interfacce_manager.Booking_listenerCallback;
import com.renrerex.home.MainActivity;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;


import org.json.JSONException;
import org.json.JSONObject;

public class ForeGroundService extends Service
{
	/**
	 * A reference to ApplicationController's socket, not a separate connection, so disconnecting
	 * it disconnects the whole app.
	 */
	private Socket socket;
	private String eventLiveBooking = "LiveBooking";
	private String TAG = "ForeGroundService";
	/**
	 * Static, so one callback serves the process: the last setter call wins and null stops
	 * delivery.
	 */
	private static BookingCallack bookingCallack;
	/**
	 * Set on each start action and not cleared in onDestroy, so getInstance returns null only
	 * before the first start.
	 */
	private static ForeGroundService instance;
	private SessionManager sessionManager;


	private static Booking_listenerCallback bookingListenrcallback;

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not offered; bindService clients get no interface.
		return null;
	}

	public static ForeGroundService getInstance() {
		return instance;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// A sticky restart brings a null intent: the service was started, so it starts again.
			if (intent == null || intent.getAction().equals(AppConstants.ACTION.STARTFOREGROUND_ACTION))
			{
				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.setAction(AppConstants.ACTION.MAIN_ACTION);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

				Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

				// setOngoing(true) keeps the notification from being swiped away while the service
				// runs.
				Notification notification = new NotificationCompat.Builder(this)
						.setContentTitle("MJek")
						.setTicker("")
						.setContentText("Running...")
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
						.setOngoing(true).build();
				instance = this;
				sessionManager = new SessionManager(this);
				// Handlers are attached before startForeground; if the socket has not been created
				// yet, none are attached and mReconnectSocket cannot add them either.
				mListenToSocket();
				startForeground(AppConstants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
			}
			else if (intent.getAction().equals(AppConstants.ACTION.STOPFOREGROUND_ACTION))
			{
				// stopForeground(true) removes the notification before stopSelf ends the service
				// and triggers onDestroy.
				stopForeground(true);
				stopSelf();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			Utility.printLog("Crashed in forground service");
		}

		// START_STICKY is returned on every path, including after the caught exception, so the
		// system may recreate the service after it is killed.
		return START_STICKY;
	}

	public void mListenToSocket()
	{
		socket = ApplicationController.getSocketInstance();
		if (socket != null)
		{
			// Each call adds these handlers again alongside ApplicationController's own, so a
			// repeated start action would deliver every event twice.
			socket.on(ServerSocketEvents.BOOKING_STATUS.value,booking_status);
			socket.on(ServerSocketEvents.BOOKING_LISTENER.value,booking_listener);
		}
	}

	private Emitter.Listener booking_status = new Emitter.Listener()
	{
		@Override
		public void call(final Object... args)
		{

			// The first argument is cast straight to JSONObject and forwarded as text; there is no
			// parse step or error path.
			JSONObject jsonObject = (JSONObject) args[0];
			Log.d("ResDat",jsonObject.toString());

			if(bookingCallack!=null)
			{
				bookingCallack.onSuccess(jsonObject.toString());
			}
		}
	};


	private Emitter.Listener booking_listener = new Emitter.Listener()
	{
		@Override
		public void call(final Object... args)
		{
			// Any payload is turned into text first; a null argument becomes "null", which fails
			// to parse, so onError receives a fixed message instead of the payload.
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
	 * off with only an event name removes every handler for that event on the shared socket,
	 * ApplicationController's included, and the disconnect then closes the connection for the
	 * whole app.
	 */
	public void mStopListening()
	{
		if (socket != null)
		{
			socket.off(ServerSocketEvents.BOOKING_STATUS.value);
			socket.off(ServerSocketEvents.BOOKING_LISTENER.value);
			socket.disconnect();
		}
	}

	/**
	 * Works only on a socket already obtained by mListenToSocket; with a null reference it does
	 * nothing.
	 */
	public void mReconnectSocket()
	{
		Utility.printLog("Pkkkk.... Reconnecting socket..");
		if(socket != null)
		{
			if(!socket.connected()) {
				socket.connect();
			}
			// connected or not, the two handlers are registered again, once each
			socket.off(ServerSocketEvents.BOOKING_STATUS.value);
			socket.off(ServerSocketEvents.BOOKING_LISTENER.value);
			// Because off removed all handlers for these events, ApplicationController's
			// booking_status and booking_listener are gone too, and only this service's handlers
			// are restored.
			socket.on(ServerSocketEvents.BOOKING_STATUS.value,booking_status);
			socket.on(ServerSocketEvents.BOOKING_LISTENER.value,booking_listener);
		}
	}
	/**
	 * Launches MainActivity in a fresh task, clearing any existing one.
	 */
	private void mSendNotification(String msg) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mStopListening();
		// mStopListening has already disconnected a non-null socket, so this repeats the
		// disconnect only if it reconnected in between.
		if(socket != null && socket.connected())
		{
			socket.disconnect();
		}
	}





	/**
	 * Static so an activity can register before the service exists; the stored callback stays
	 * until replaced or set to null.
	 */
	public static void setBooking_callback(BookingCallack callback)
	{
		bookingCallack = callback;
	}

	public static void setBookingListenrcallback(Booking_listenerCallback callback)
	{
		bookingListenrcallback = callback;
	}

}
