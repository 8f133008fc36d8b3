/*
 * PermissionHelper for a plain Activity host. It passes requests and rationale checks straight to
 * ActivityCompat with the host as the target.
 */
package com.zalvinex.lib.permission.helper;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * 直接用于 普通 的 Activity类
 */

public class ActivityPermissionHelper extends PermissionHelper<Activity> {
    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void reqeustPermissions(int requestCode, String... perms) {
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    protected boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }
}
