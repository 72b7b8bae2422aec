/*
 * Shows alerts with one OK button that cannot be cancelled, then runs a chosen action when OK is
 * pressed. The action is one of three: close the dialog only, also finish the calling activity, or
 * open MainActivity. Each public method builds a listener for that action and passes it to
 * showAlert, so every alert shares the same title, message and button setup.
 */
package com.renrerex.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renrerex.home.MainActivity;

import apra.master.driver.R;

public class MyAlertDialogs {

    private void showAlert(Activity activity, String title, String msg, DialogInterface.OnClickListener okListener) {
        // setCancelable(false) stops the back key and outside touches from closing the alert, so
        // the OK listener is the only way out and its action always runs.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.okbuttontext, okListener)
                .show();
    }

    /**
     * With finishOnOk false, OK only dismisses and the activity stays open; with true, it also
     * calls finish() on the activity that showed the alert.
     */
    public void adNotificationAlert(final Activity activity, String title, String msg, final boolean finishOnOk) {
        showAlert(activity, title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishOnOk) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Same alert as adNotificationAlert with finishOnOk fixed to true.
     */
    public void adFinishCrntActivity(Activity activity, String title, String msg) {
        adNotificationAlert(activity, title, msg, true);
    }

    /**
     * May be called on an activity that is already finishing; OK still opens MainActivity.
     */
    public void adMoveToMainActivity(final Activity activity, String title, String msg) {
        showAlert(activity, title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // FLAG_ACTIVITY_CLEAR_TOP means that if MainActivity is already in the task, the
                // activities above it are closed and it is brought to the front.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }
}
