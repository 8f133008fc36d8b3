/*
 * Base activity that adds null-tolerant visibility helpers on top of BasePermissionActivity.
 */
package com.welvefen.android_webview_flutter.activities;

import android.view.View;

import com.zalvinex.lib.permission.BasePermissionActivity;

/**
 * 权限结果经 BasePermissionActivity 交给 PermissionManager
 */
public class BaseActivity extends BasePermissionActivity {

    protected void visibleView(View view) {
        // Unlike the utility versions, this calls setVisibility even when the view is already
        // visible.
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    protected void goneView(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    /**
     * A null view counts as not visible.
     */
    protected boolean isVisibleView(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
