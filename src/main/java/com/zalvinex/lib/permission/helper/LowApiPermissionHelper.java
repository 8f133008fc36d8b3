/*
 * PermissionHelper for hosts where no runtime request is made. Requesting throws
 * IllegalStateException, and a rationale is never shown.
 */
package com.zalvinex.lib.permission.helper;

import android.app.Activity;

/**
 * FileName: LowApiPermissionHelper
 */

public class LowApiPermissionHelper extends PermissionHelper<Activity> {
    public LowApiPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void reqeustPermissions(int requestCode, String... perms) {
        throw new IllegalStateException("低于6.0不需要");
    }

    @Override
    protected boolean shouldShowRequestPermissionRationale(String permission) {
        return false;
    }
}
