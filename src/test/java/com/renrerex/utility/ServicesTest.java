/*
 * Robolectric tests for the app's background services: ForeGroundService,
 * Socket_disconnect_manager, LocationService, ConnectionService and MyFirebaseInstanceIDService.
 * Each service is built with Robolectric's service controllers and driven by start intents,
 * onTaskRemoved, binding or broadcasts, and then checked through its Robolectric shadow or through
 * shared state. The socket tests share connectedSocket, which starts Backend and connects the
 * app's socket before a test drops or closes it. SessionManager reads and
 * ApplicationController.getSocketInstance show the effects that reach beyond a service.
 */
package com.renrerex.utility;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrerex.Backend;
import com.renrerex.driver.MyFirebaseInstanceIDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void foregroundServiceShowsItsNotificationUntilStopped() {
        ServiceController<ForeGroundService> controller = Robolectric.buildService(ForeGroundService.class,
                new Intent(app, ForeGroundService.class).setAction(AppConstants.ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification shown = service.getLastForegroundNotification();
        assertEquals("MJek", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Running...", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(service.isForegroundStopped());

        // The stop action is sent to the same instance with a new start id, and it must both leave
        // the foreground and stop the service.
        controller.withIntent(new Intent(app, ForeGroundService.class).setAction(AppConstants.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void foregroundServiceReconnectsADroppedSocket() throws Exception {
        connectedSocket();
        ForeGroundService service = Robolectric.buildService(ForeGroundService.class,
                new Intent(app, ForeGroundService.class).setAction(AppConstants.ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1).get();
        // The socket is dropped from outside, and the wait confirms the drop before the reconnect
        // is tried, so a later connection is the reconnect's doing.
        ApplicationController.getSocketInstance().disconnect();
        Backend.idleUntil("the socket to drop", () -> !ApplicationController.getSocketInstance().connected());

        service.mReconnectSocket();
        Backend.idleUntil("the socket again", () -> ApplicationController.getSocketInstance().connected());
    }

    @Test
    public void removingTheTaskMarksTheAppNotLiveAndClosesTheSocket() throws Exception {
        connectedSocket();
        SessionManager session = new SessionManager(app);
        // The live flag is set first, so its change to false can only come from onTaskRemoved.
        session.setAppLive(true);
        Socket_disconnect_manager service = Robolectric.buildService(Socket_disconnect_manager.class).create().get();

        // Removing the task clears the live flag, closes the socket and stops the service itself.
        service.onTaskRemoved(new Intent());
        assertFalse(session.getIsAppLive());
        Backend.idleUntil("the socket to close", () -> !ApplicationController.getSocketInstance().connected());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void removingTheTaskStopsLocationUpdatesAndClosesTheSocket() throws Exception {
        connectedSocket();
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();

        service.onTaskRemoved(new Intent());
        // LocationService is expected to stop MyService, the service it started, when its task is
        // removed.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Backend.idleUntil("the socket to close", () -> !ApplicationController.getSocketInstance().connected());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void connectionServiceReportsEachConnectivityChange() {
        List<String> calls = new ArrayList<>();
        ConnectionService.ConnectionServiceCallback callback = new ConnectionService.ConnectionServiceCallback() {
            public void hasInternetConnection() {
                calls.add("online");
            }

            public void hasNoInternetConnection() {
                calls.add("offline");
            }
        };
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        ((ConnectionService.LocalBinder) service.onBind(new Intent(app, ConnectionService.class))).getService().setCallbacks(callback);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling after each broadcast lets the receiver run before the network state is changed
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list begins with an "online" that comes before both broadcasts sent here,
        // so one report must arrive while the default connected network is still active.
        assertEquals(Arrays.asList("online", "offline", "online"), calls);
    }

    @Test
    public void refreshedFirebaseTokenIsKeptInTheSession() {
        // Starting the service is expected to fetch the current Firebase token and store it in
        // SessionManager.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, new SessionManager(app).getFirebaseToken());
    }

    private void connectedSocket() throws Exception {
        // The backend must be running before connectSocket can reach it, and the wait makes sure
        // each test starts from a connected socket.
        Backend.start();
        ((ApplicationController) app).connectSocket();
        Backend.idleUntil("the app's socket", () -> ApplicationController.getSocketInstance().connected());
    }
}
