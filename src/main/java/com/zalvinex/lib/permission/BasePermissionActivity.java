/*
 * Base Activity that forwards runtime permission results to PermissionManager and implements
 * PermissionCallBack itself. Grants are ignored by default. A denial that includes a permanently
 * denied permission opens AppSettingDialog, whose button listener does nothing here. Subclasses
 * override the callbacks to act on results.
 */
package com.zalvinex.lib.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalvinex.lib.permission.dialog.AppSettingDialog;
import com.zalvinex.lib.permission.listener.PermissionCallBack;

import java.util.List;

public abstract class BasePermissionActivity extends Activity implements PermissionCallBack {


    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (PermissionManager.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingDialog
                    .Builder(this)
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is handed over as the PermissionCallBack for the result.
        PermissionManager.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
