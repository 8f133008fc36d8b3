/*
 * A single instance, created on first use, writes a list of cookie strings for one URL into the
 * WebView cookie store and persists each one as soon as it is set.
 */
package io.flutter.plugins.webviewflutter.laser;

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
     * Does nothing for an empty list; otherwise each string is set on its own for the same URL.
     */
    public void setLaserCookie(String url, List<String> lasers) {
        if (CommonUtils.isListEmpty(lasers)) return;
        for (String laser : lasers) {
            setCookie(url, laser);
        }
    }

    private void setCookie(String url, String laser) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, laser);
        // From API 21 flush() persists the cookies; older versions sync through CookieSyncManager
        // instead.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

}
