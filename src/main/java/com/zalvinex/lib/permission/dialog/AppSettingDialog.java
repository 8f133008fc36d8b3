/*
 * Shows a non-cancelable alert that sends the user to this app's page in system settings, for
 * permissions that were denied with no further prompt. The nested Builder collects the activity
 * and an optional negative-button listener, and build() copies both into the dialog. Each show()
 * call then builds and shows a fresh AlertDialog.
 */
package com.zalvinex.lib.permission.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * FileName: AppSettingDialog
 * 权限被永久拒绝时，引导用户去应用设置页开启
 */

public class AppSettingDialog {
    private final Activity activity;
    private final DialogInterface.OnClickListener listener;

    private AppSettingDialog(Builder builder) {
        this.activity = builder.activity;
        this.listener = builder.listener;
    }

    public void show() {
        // setCancelable(false) keeps back presses and outside touches from dismissing the alert,
        // so the user leaves it only through one of its two buttons; with no listener set, the
        // negative button just dismisses.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("应用缺少必要的权限，请在设置中开启")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI, built from the activity's own package name, selects
                        // this app's details screen rather than a general settings list.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", listener)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AppSettingDialog build() {
            return new AppSettingDialog(this);
        }
    }
}
