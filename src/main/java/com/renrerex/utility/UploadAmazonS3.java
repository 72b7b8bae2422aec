/*
 * Uploads a local file with an HTTP PUT and reports the result through Upload_CallBack.
 * Upload_data builds the URL and picks a content type, then hands the request to OkHttp's
 * asynchronous queue. The success and error outcomes both reach the caller only through
 * mainHandler, so callback code may touch views. One instance is kept for the whole process and
 * reuses a single OkHttpClient.
 */
package com.renrerex.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Uploads files to the storage service with an HTTP PUT to VariableConstants.AWS_URL + bucket
 * + "/" + key. Callbacks run on the main thread.
 */
public class UploadAmazonS3 {

    private static UploadAmazonS3 uploadAmazonS3 = null;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * A Handler bound to the main looper. OkHttp calls onFailure and onResponse on its own
     * threads, so results are posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String poolId;

    private UploadAmazonS3(String poolId) {
        this.poolId = poolId;
    }

    /**
     * Only the first call creates the instance. Later calls return that same object, and the
     * poolId they pass is not applied.
     */
    public static UploadAmazonS3 getInstance(Context context, String poolId) {
        if (uploadAmazonS3 == null)
            uploadAmazonS3 = new UploadAmazonS3(poolId);
        return uploadAmazonS3;
    }

    public void Upload_data(String bucket, String key, File file, final Upload_CallBack callBack) {
        final String url = VariableConstants.AWS_URL + bucket + "/" + key;
        // The type is guessed from the file extension, for example "a.png" gives image/png. A name
        // the guess does not recognise, such as "photo" with no extension, is sent as image/jpeg.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "image/jpeg";
        }
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse(contentType), file))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postError(callBack, e.toString());
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is closed at once because only the status code matters, and closing it
                // lets OkHttp release the connection.
                response.body().close();
                if (!response.isSuccessful()) {
                    postError(callBack, "Unexpected code  : " + response);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the URL that was written to. For example, bucket
                        // "b" and key "k/1.jpg" give AWS_URL + "b/k/1.jpg".
                        callBack.sucess(url);
                    }
                });
            }
        });
    }

    private void postError(final Upload_CallBack callBack, final String errormsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.error(errormsg);
            }
        });
    }

    public interface Upload_CallBack {
        void sucess(String sucess);
        void error(String errormsg);
    }
}
