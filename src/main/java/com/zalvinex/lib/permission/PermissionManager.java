/*
 * Permission helpers built from three parts: a check that treats every permission as granted
 * before API 23, a request routed through PermissionHelper, and result handling that splits the
 * results and dispatches them to receivers. The host passes the system's result arrays into
 * onRequestPermissionsResult together with the receivers that should be told.
 */
package com.zalvinex.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zalvinex.lib.permission.annotation.IPermission;
import com.zalvinex.lib.permission.helper.PermissionHelper;
import com.zalvinex.lib.permission.listener.PermissionCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * FileName: PermissionManager
 */

public class PermissionManager {

    public static boolean hasPermissions(Context context, String... perms) {
        // Runtime permissions exist from API 23 (M); below it, permissions are granted at install
        // time. An empty perms list returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, int requestCode, String... perms) {
        PermissionHelper.newInstance(host).reqeustPermissions(requestCode, perms);
    }

    /**
     * 结果分为已授权、被拒绝两组交给 PermissionCallBack；全部授权时再调用宿主中该请求码的 @IPermission 方法
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Pairs each permission with the result at the same index. For example, CAMERA granted and
        // STORAGE denied give granted [CAMERA] and denied [STORAGE].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Each receiver is handled on its own, and callbacks fire only for non-empty groups.
        // Annotated methods run only when every requested permission was granted. So the mixed
        // example above calls onPermissionGranted and onPermissionDenied but no annotated method,
        // and empty result arrays call nothing.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallBack) {
                if (!granted.isEmpty()) ((PermissionCallBack) receiver).onPermissionGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallBack) receiver).onPermissionDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        return PermissionHelper.newInstance(host).somePermissionPermanentlyDenied(perms);
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks up the receiver's class chain, including private methods through
        // getDeclaredMethods, and stops at the first class whose name starts with "android.".
        // Matching methods in a subclass and in its superclass therefore both run.
        for (Class<?> clazz = receiver.getClass(); clazz != null && !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                IPermission permission = method.getAnnotation(IPermission.class);
                // 只调用无参方法
                if (permission == null || permission.value() != requestCode || method.getParameterTypes().length > 0) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing annotated method surfaces as an unchecked exception from
                    // onRequestPermissionsResult, and any remaining receivers are not processed.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
