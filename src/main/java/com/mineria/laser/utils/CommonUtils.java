/*
 * Small null-tolerant helpers: a list emptiness test that treats null as empty, showing a view,
 * and the screen width in pixels.
 */
package com.mineria.laser.utils;

import android.content.Context;
import android.view.View;

import java.util.List;

public class CommonUtils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void visibleView(View view) {
        // A null view is ignored, and setVisibility is called only when the view is not already
        // visible.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
