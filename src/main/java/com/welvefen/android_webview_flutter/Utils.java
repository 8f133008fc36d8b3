/*
 * Shared helpers: a null-safe emptiness test, a null-safe way to show a view, and a check for a
 * debuggable build.
 */
package com.welvefen.android_webview_flutter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import java.util.List;

public class Utils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void visibleView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否为 debug 包
     */
    public static boolean isDebug(Context context) {
        // True when the FLAG_DEBUGGABLE bit is set in the installed app's flags, which follows the
        // manifest's debuggable setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
