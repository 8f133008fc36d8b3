/*
 * Writes cookie strings into the WebView's shared CookieManager for one URL, one at a time, and
 * persists each right away. The class is a lazily created singleton with no state of its own.
 */
package com.mineria.laser;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mineria.laser.utils.CommonUtils;

import java.util.List;

public class LaserCookieManager {


    private static LaserCookieManager instance;

    public static LaserCookieManager getInstance() {
        if (instance == null) {
            instance = new LaserCookieManager();
        }
        return instance;
    }

    /**
     * 为指定 url 逐条设置 cookie
     */
    public void setLaserCookie(String url, List<String> lasers) {
        // A null or empty list does nothing.
        if (CommonUtils.isListEmpty(lasers)) {
            return;
        }
        for (String laser : lasers) {
            setCookie(url, laser);
        }
    }

    private void setCookie(String url, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, value);
        // API 21 and later persist with flush. Older versions use CookieSyncManager to push the
        // change to storage.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
