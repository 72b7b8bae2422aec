/*
 * Downloads the resource at a URL straight into a local file through one shared instance.
 * getInstance creates that instance on its first call. addBitmapToSdCardFromURL streams the bytes
 * with Utility.copyStream and returns whether the whole copy finished.
 */
package com.renrerex.utility;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Lazily created singleton, like MyImageDownloader.
 */
public class MyImageHandler {

    private static MyImageHandler myImageHandler = null;

    private MyImageHandler() {

    }

    public static MyImageHandler getInstance() {
        if (myImageHandler == null)
            myImageHandler = new MyImageHandler();
        return myImageHandler;
    }

    /**
     * Blocking; call it off the main thread. Failures are only logged.
     */
    public boolean addBitmapToSdCardFromURL(String url, File file) {
        try {
            // Missing parent folders are created first so that FileOutputStream can open the file.
            // A file with no parent gives a null here, and the exception that follows is caught
            // and turns into false.
            file.getParentFile().mkdirs();
            InputStream inputStream = new URL(url).openStream();
            OutputStream outputStream = new FileOutputStream(file);
            Utility.copyStream(inputStream, outputStream);
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            Log.e("MyImageHandler", "addBitmapToSdCardFromURL " + url + " failed: " + e);
            return false;
        }
    }
}
