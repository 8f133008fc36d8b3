/*
 * Tests how PermissionManager.onRequestPermissionsResult sorts permissions into granted and denied
 * lists by their result codes. An all-granted result also runs the host's private method annotated
 * with that request code. The host records every callback as a string, so both content and order
 * can be asserted.
 */
package com.zalvinex.lib.permission;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import com.zalvinex.lib.permission.annotation.IPermission;
import com.zalvinex.lib.permission.listener.PermissionCallBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PermissionManagerTest {
    static class Host implements PermissionCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPermissionGranted(int requestCode, List<String> perms) {
            calls.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> perms) {
            calls.add("denied " + requestCode + " " + perms);
        }

        @IPermission(7)
        private void afterGranted() {
            calls.add("annotated");
        }
    }

    @Test
    public void resultsSplitIntoGrantedAndDeniedAndAllGrantedRunsTheAnnotatedMethod() {
        String[] perms = {"a", "b"};
        Host host = new Host();
        PermissionManager.onRequestPermissionsResult(7, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, host);
        // The granted callback comes before the annotated method in the log.
        assertEquals("[granted 7 [a, b], annotated]", host.calls.toString());

        host = new Host();
        // With one denial each list holds only its own permission, and the annotated method does
        // not run.
        PermissionManager.onRequestPermissionsResult(7, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, host);
        assertEquals("[granted 7 [a], denied 7 [b]]", host.calls.toString());

        host = new Host();
        // Request code 8 matches no annotation, so an all-granted result only reaches
        // onPermissionGranted.
        PermissionManager.onRequestPermissionsResult(8, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, host);
        assertEquals("[granted 8 [a, b]]", host.calls.toString());
    }
}
