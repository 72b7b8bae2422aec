/*
 * Sends HTTP POST and GET requests through one shared OkHttpClient and delivers each result to the
 * caller's callback on the given activity's UI thread. The JSON, form and GET entry points build a
 * body or URL. A private helper then tags the request with a random long, stores its Call under
 * that tag in a concurrent map and enqueues it. The tag is returned, so cancelCall can later find
 * and cancel the call. A map entry is removed when its response or failure arrives, or on
 * cancellation. Caching stays off until enableCaching attaches a 10 MiB disk cache.
 */
package com.renrerex.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: this Manager Class is Used for Communication with server using
 * OkHttp. It is used for doing all the communications with server.
 */
public class OkHttpRequestMgr {
    /**
     * Static, so every caller shares one cache, which is set at most once.
     */
    private static Cache cache;
    private static OkHttpClient okHttpClient;
    /**
     * Created eagerly; its constructor fills the static client with timeouts of 30 s to connect,
     * 10 s to write and 30 s to read.
     */
    private static final OkHttpRequestMgr okHttpRequestMgr = new OkHttpRequestMgr();
    /**
     * Maps each outstanding request's tag to its Call so that cancelCall can reach it.
     */
    private static final ConcurrentHashMap<Long, Call> callMap;
    private static final Random randGenerator;

    static {
        callMap = new ConcurrentHashMap<>();
        randGenerator = new Random();
    }

    private OkHttpRequestMgr() {
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static OkHttpRequestMgr getOkHttpRequestMgr() {
        return okHttpRequestMgr;
    }

    /**
     * Only the first call creates the cache, in OkHttpRqstCache's directory under the application
     * context; later calls keep it even when given another context. Returns the manager so calls
     * can be chained.
     */
    public OkHttpRequestMgr enableCaching(Context context) {
        if (cache == null) {
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            cache = new Cache(OkHttpRqstCache.getDiskCacheDir(context.getApplicationContext()), cacheSize);
            okHttpClient.setCache(cache);

        }

        return okHttpRequestMgr;
    }

    /**
     * Sends the JSON object's text as an application/json body.
     */
    public long doJsonRequest(Activity activity, String request_Url, JSONObject requestParameters, OkHttpRequestCallback callbacks) {
        HttpPostRequestData data = new HttpPostRequestData();
        data.request_Url = request_Url;
        data.requestParameter = requestParameters;
        data.callbacks = callbacks;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        data.body = RequestBody.create(JSON, requestParameters.toString());
        return httpPostRequest(activity, data);
    }

    /**
     * Turns each top-level key into a form field with its value passed through String.valueOf, so
     * {"id":7,"ok":true} becomes id=7&ok=true. A key whose read fails is printed and skipped. An
     * empty object yields an empty form.
     */
    public long doStringRequest(Activity activity, String request_Url, JSONObject requestParameters, OkHttpRequestCallback callbacks) {
        HttpPostRequestData data = new HttpPostRequestData();
        data.request_Url = request_Url;
        data.requestParameter = requestParameters;
        data.callbacks = callbacks;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        for (int i = 0; i < requestParameters.length(); i++) {
            try {
                formEncodingBuilder.add(requestParameters.names().getString(i), String.valueOf(requestParameters.get(requestParameters.names().getString(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.body = formEncodingBuilder.build();
        return httpPostRequest(activity, data);
    }

    public long doGetRequest(Activity activity, String request_Url, OkHttpRequestCallback callbacks) {
        HttpGetRequestData data = new HttpGetRequestData();
        data.request_Url = request_Url;
        data.callbacks = callbacks;
        return httpGetRequest(activity, data);
    }

    private long httpPostRequest(final Activity activity, HttpPostRequestData requestData) {

        // The random tag serves both as the request's OkHttp tag and as its key in callMap.
        long tag = randGenerator.nextLong();
        Request request = new Request.Builder().url(requestData.request_Url)
                .post(requestData.body)
                .tag(tag)
                .build();

        enqueue(activity, request, requestData.callbacks, tag);
        return tag;
    }

    private long httpGetRequest(final Activity activity, HttpGetRequestData requestData) {
        long tag = randGenerator.nextLong();
        Request request = new Request.Builder()
                .url(requestData.request_Url)
                .tag(tag)
                .build();
        enqueue(activity, request, requestData.callbacks, tag);
        return tag;
    }

    /**
     * The call is registered before it is enqueued, so cancelCall can find it as soon as the tag
     * is returned. OkHttp calls back on a background thread, and each result is forwarded to the
     * activity's UI thread.
     */
    private void enqueue(final Activity activity, Request request, final OkHttpRequestCallback callbacks, final long tag){
        Call call = okHttpClient.newCall(request);
        callMap.put(tag, call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // Delivered on the activity's UI thread, as the response path is.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onError(e.toString());
                    }
                });
                // The entry is removed once the error has been posted, without waiting for it to
                // run.
                callMap.remove(tag);
            }

            @Override
            public void onResponse(final Response response) {
                callMap.remove(tag);
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Non-2xx responses and a body that fails to read go to onError;
                                // other exceptions are only printed.
                                if (response.isSuccessful()) {
                                    // string() reads the whole body into memory on the UI thread
                                    // and closes it.
                                    callbacks.onSuccess(response.body().string());
                                } else {
                                    // Closing the unread body releases the connection. The message
                                    // carries the response's toString, which includes its status
                                    // code.
                                    response.body().close();
                                    callbacks.onError("Unexpected code  : " + String.valueOf(response));
                                }
                            } catch (IOException e) {
                                callbacks.onError(e.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only for a tag still in the map. A finished, failed, already cancelled or
     * unknown tag gives false. OkHttp may still report a cancelled call through onFailure.
     */
    public boolean cancelCall(long tag){
        if(callMap.containsKey(tag)){
            try {
                callMap.get(tag).cancel();
                callMap.remove(tag);
                return true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return false;
    }

    public interface OkHttpRequestCallback {
        void onSuccess(String body);
        void onError(String reason);
    }

    private static class HttpPostRequestData {
        String request_Url;
        JSONObject requestParameter;
        OkHttpRequestCallback callbacks;
        RequestBody body;
    }

    private static class HttpGetRequestData {
        String request_Url;
        OkHttpRequestCallback callbacks;
    }

    /**
     * Logs each request's URL, connection and headers, then the response headers and the elapsed
     * time in milliseconds; for example, 12,345,678 ns prints as 12.3ms.
     */
    private static class LoggingInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            printLog(String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            printLog(String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    /**
     * Rewrites each response's Cache-Control to max-age=5, which lets a cache treat the response
     * as fresh for five seconds.
     */
    private static class NetworkInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Response response = chain.proceed(request);
            int maxAge = 5; // read from cache for 5 seconds
            return response.newBuilder()
                    .header("Cache-Control", "max-age=" + maxAge)
                    .build();
        }
    }

    /**
     * Puts a newline before each message, so printLog("a", "b") logs a newline, a, a newline and b
     * under the tag NM.
     */
    public static void printLog(String ...msg){
        String result = "";
        for(String m : msg){
            result += "\n" + m;
        }
        Log.d("NM", result);
    }
}
