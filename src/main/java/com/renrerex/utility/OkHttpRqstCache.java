package com.renrerex.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * @Description: this Class is used to provide the caching directory to OkhttpClient Requests,
 * <br>preferring the external cache directory when external storage is available.
 *
 */

public class OkHttpRqstCache {
    private static final String fileName = "Cache";
    public static File getDiskCacheDir(Context context){
        return getDiskCacheDir(context, fileName, false);
    }
    /**
     * Defaults to the internal cache directory; the external one is used only when mounted and
     * available, unless forceUseInternal is set.
     */
    public static File getDiskCacheDir(Context context , String uniqueName,boolean forceUseInternal){
        boolean externalStorage = false;
        String cachePath = context.getCacheDir().getPath();
        if(!forceUseInternal){
            externalStorage = isExternalStorage(context);
        }

        if(externalStorage){
            cachePath = context.getExternalCacheDir().getPath();
        }


        return new File(cachePath + File.separator + uniqueName);
    }

    private static boolean isExternalStorage(Context context){
        String state = Environment.getExternalStorageState();
        boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(state);

        // Only a writable mount counts, and getExternalCacheDir must be non-null, which keeps the
        // later getPath call from a null result.
        return isSDPresent && context.getExternalCacheDir()!=null;
    }
}
