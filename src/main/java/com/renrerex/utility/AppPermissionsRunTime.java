/*
 * Runtime-permission helpers. MyPermissionConstants maps each constant to its manifest permission
 * string. checkPermission asks the system only for the permissions in a list that are not yet
 * granted. aDialogOnPermissionDenied offers a route to the app's system settings page. The caller
 * passes a request code and matches the same code in its onRequestPermissionsResult.
 */
package com.renrerex.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import apra.master.driver.R;

public class AppPermissionsRunTime {

    public enum MyPermissionConstants {
        PERMISSION_READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        PERMISSION_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PERMISSION_ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        PERMISSION_CAMERA(Manifest.permission.CAMERA),
        PERMISSION_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PERMISSION_READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        PERMISSION_CALL(Manifest.permission.CALL_PHONE);

        /**
         * The manifest string that is used for both the grant check and the request.
         */
        public String value;

        MyPermissionConstants(String value) {
            this.value = value;
        }
    }

    /**
     * Returns true when every permission is granted; otherwise requests the missing ones with
     * requestCode (the answer arrives in the activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermission(Activity activity, ArrayList<MyPermissionConstants> permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        // Only missing permissions are collected: for [CAMERA, ACCESS_FINE_LOCATION] with the
        // camera granted, only fine location is requested.
        for (MyPermissionConstants permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.value) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.value);
            }
        }
        // An empty input list also returns true, and nothing is requested.
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void aDialogOnPermissionDenied(final Activity activity) {
        // The Settings button opens this app's details page, where permissions can be granted by
        // hand; Cancel only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permissionsNeeded)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" scheme with the app's package name picks this app's page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
