/*
 * Reports a finished permission request, giving its request code and the permissions granted or
 * denied.
 */
package com.zalvinex.lib.permission.listener;

import java.util.List;

/**
 * FileName: PermissionCallBack
 */

public interface PermissionCallBack {
    void onPermissionGranted(int requestCode, List<String> perms);
    void onPermissionDenied(int requestCode, List<String> perms);
}
