package com.renrerex.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;

public class CommonFunction {

    /**
     * Turns a camera photo upright from its EXIF orientation and rewrites the file in its own
     * format. Files in normal orientation or that cannot be read are left alone.
     */
    public static void rotateImage(Uri uri) {
        String path = uri.getPath();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The rewritten file carries no EXIF orientation, so it is not turned twice.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            FileOutputStream outputStream = new FileOutputStream(path);
            rotated.compress(format, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            Utility.printLog("CommonFunction rotateImage " + path + " failed: " + e);
        }
    }
}
