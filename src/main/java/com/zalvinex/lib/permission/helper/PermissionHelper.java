/*
 * Picks a permission-request strategy by platform level and answers whether any requested
 * permission is permanently denied. newInstance returns LowApiPermissionHelper below API 23 and
 * ActivityPermissionHelper otherwise, and subclasses supply the request and rationale checks that
 * somePermissionPermanentlyDenied builds on.
 */
package com.zalvinex.lib.permission.helper;

import android.app.Activity;
import android.os.Build;

import java.util.List;

/**
 * FileName: PermissionHelper
 * 按宿主类型与系统版本发起权限请求
 */

public abstract class PermissionHelper<T> {
    private final T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    public static PermissionHelper<Activity> newInstance(Activity host) {
        // 6.0 以下安装时即已授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionHelper(host);
        }
        return new ActivityPermissionHelper(host);
    }

    public T getHost() {
        return host;
    }

    public abstract void reqeustPermissions(int requestCode, String... perms);

    protected abstract boolean shouldShowRequestPermissionRationale(String permission);

    /**
     * 被拒绝且不再提示理由的权限视为永久拒绝
     */
    public boolean somePermissionPermanentlyDenied(List<String> perms) {
        // Returns true at the first permission whose rationale is not to be shown; an empty list
        // returns false.
        for (String perm : perms) {
            if (!shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
