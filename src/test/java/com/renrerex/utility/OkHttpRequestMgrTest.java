/*
 * Tests of OkHttpRequestMgr and MyImageDownloader against a local MockWebServer, whose recorded
 * requests show what each call sent. Each test queues one or more canned responses, runs a call
 * through a Recorder callback and waits with Backend.idleUntil until a result arrives. The checks
 * cover the JSON, form and GET request formats, delivery of answers on the main thread, error
 * reporting, cancelling by tag, and image downloads to a file. The server is started before and
 * shut down after each test, while the request manager is a shared instance.
 */
package com.renrerex.utility;

import android.app.Activity;
import android.os.Looper;

import com.renrerex.Backend;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestMgrTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * getOkHttpRequestMgr returns the shared manager, so the tags and held calls it tracks carry
     * over between tests.
     */
    private final OkHttpRequestMgr http = OkHttpRequestMgr.getOkHttpRequestMgr();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The request methods take an Activity, and a plain one built through setup is enough.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postsJsonAndFormsAndGetsWithAnswersOnTheMainThread() throws Exception {
        // Responses are served in the order they are queued, one per request, matching the three
        // calls below.
        server.enqueue(new MockResponse().setBody("json"));
        server.enqueue(new MockResponse().setBody("form"));
        server.enqueue(new MockResponse().setBody("get"));
        JSONObject fields = new JSONObject().put("ent_email", "d@example.com").put("ent_status", 3);

        assertEquals("json", answer(c -> http.doJsonRequest(activity, server.url("/json").toString(), fields, c)));
        RecordedRequest json = server.takeRequest();
        assertEquals("POST", json.getMethod());
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));
        // The JSON body must be exactly the JSONObject's toString.
        assertEquals(fields.toString(), json.getBody().readUtf8());

        assertEquals("form", answer(c -> http.doStringRequest(activity, server.url("/form").toString(), fields, c)));
        RecordedRequest form = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        String body = form.getBody().readUtf8();
        // Form encoding turns "@" into "%40", and field order is not fixed, so each pair is
        // checked on its own.
        assertTrue(body, body.contains("ent_email=d%40example.com") && body.contains("ent_status=3"));

        assertEquals("get", answer(c -> http.doGetRequest(activity, server.url("/get?x=1").toString(), c)));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /get?x=1 HTTP/1.1", get.getRequestLine());
    }

    @Test
    public void aNonSuccessAnswerOrABrokenBodyIsAnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        // A 500 reply is reported through onError with a reason beginning "Unexpected code", not
        // passed to onSuccess as a body.
        assertTrue(answer(c -> http.doGetRequest(activity, server.url("/x").toString(), c)).startsWith("error: Unexpected code"));
        server.enqueue(new MockResponse().setBody("a body cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // A dropped connection mid-body gives a reason starting with the exception's class name
        // from the java. packages.
        assertTrue(answer(c -> http.doGetRequest(activity, server.url("/y").toString(), c)).startsWith("error: java."));
    }

    @Test
    public void cancellingAHeldCallReportsTheCancellationOnce() throws Exception {
        // NO_RESPONSE keeps the call open, so it is still in flight when it is cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Recorder recorder = new Recorder();
        long tag = http.doGetRequest(activity, server.url("/slow").toString(), recorder);
        // takeRequest waits until the request reaches the server, so the cancel cannot run before
        // the call has started.
        server.takeRequest();

        assertTrue(http.cancelCall(tag));
        // The second cancel of the same tag returns false, because the call is no longer tracked
        // after the first.
        assertFalse(http.cancelCall(tag));
        // OkHttp reports a cancelled read as a closed socket, well before the 30 s read timeout.
        Backend.idleUntil("the cancellation", () -> recorder.result != null);
        assertTrue(recorder.result, recorder.result.startsWith("error: java.net.SocketException"));
    }

    @Test
    public void downloadsAnImageToTheGivenFileAndReportsAFailedOne() throws Exception {
        // A short byte array used only as a download body, so the saved file can be compared byte
        // for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2};
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics");
        File saved = new File(dir, "p.png");
        // On success, the downloader reports the path of the file it wrote, which is dir plus
        // name.
        assertEquals(saved.getPath(), download(dir, "p.png"));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 gives the downloader's fixed error text instead of a file path.
        assertEquals("error: Error on Loading file!", download(dir, "q.png"));
    }

    private String download(File dir, String name) throws Exception {
        Recorder recorder = new Recorder();
        // The ImageDownLoaderNotifier callbacks are passed on to a Recorder, so a download is
        // awaited the same way as a request.
        MyImageDownloader.getInstance().downloadImage(dir.getPath(), name, server.url("/" + name).toString(),
                new MyImageDownloader.ImageDownLoaderNotifier() {
                    public void onSucess(String path) {
                        recorder.onSuccess(path);
                    }

                    public void onError(String error) {
                        recorder.onError(error);
                    }
                });
        Backend.idleUntil("the download", () -> recorder.result != null);
        return recorder.result;
    }

    /** Runs a request and returns its body, or "error: " and the reason; the answer must come on the main thread. */
    private static String answer(java.util.function.Consumer<OkHttpRequestMgr.OkHttpRequestCallback> request) throws Exception {
        Recorder recorder = new Recorder();
        request.accept(recorder);
        // The callback may run on another thread, so the test waits for a result before reading
        // onMainThread.
        Backend.idleUntil("the answer", () -> recorder.result != null);
        assertTrue("answered on the main thread", recorder.onMainThread);
        return recorder.result;
    }

    private static class Recorder implements OkHttpRequestMgr.OkHttpRequestCallback {
        /**
         * The fields are volatile because a callback may write them on a worker thread while the
         * test thread polls them.
         */
        volatile String result;
        volatile boolean onMainThread;

        public void onSuccess(String body) {
            // Checked inside the callback, since only there does the current looper show which
            // thread delivered the answer.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = body;
        }

        public void onError(String reason) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = "error: " + reason;
        }
    }
}
