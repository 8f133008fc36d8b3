/*
 * Builds a WebViewClient that reports page, navigation and error events to a listener as
 * string-keyed maps. Navigation events carry url and isForMainFrame, page events carry url, and
 * errors carry errorCode, description and failingUrl. Both the request-based and the older
 * string-based callback forms are overridden and feed the same two private helpers, so the
 * listener sees one map shape per event type.
 */
package com.welvefen.android_webview_flutter;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class FlutterWebViewClient {

    public interface WebViewClientListener {
        void onPageStarted(Map<String, Object> args);

        void onPageFinished(Map<String, Object> args);

        void onWebResourceError(Map<String, Object> error);

        void notifyOnNavigationRequest(Map<String, Object> args);
    }

    public WebViewClient createWebViewClient(final WebViewClientListener listener) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                notifyOnNavigationRequest(request.getUrl().toString(), request.isForMainFrame());
                // Returning false lets the WebView load every URL itself. The listener is only
                // informed and cannot block navigation here.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older callback gives no frame information, so every such request is reported
                // as main-frame.
                notifyOnNavigationRequest(url, true);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(urlMap(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(urlMap(url));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Guards the WebResourceError getters, which exist from API 23 (M).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onWebResourceError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onWebResourceError(errorCode, description, failingUrl);
            }

            private void notifyOnNavigationRequest(String url, boolean isForMainFrame) {
                // Starts from the url map and adds the frame flag, so the listener receives {url,
                // isForMainFrame}.
                Map<String, Object> args = urlMap(url);
                args.put("isForMainFrame", isForMainFrame);
                listener.notifyOnNavigationRequest(args);
            }

            private void onWebResourceError(int errorCode, String description, String failingUrl) {
                Map<String, Object> args = new HashMap<>();
                args.put("errorCode", errorCode);
                args.put("description", description);
                args.put("failingUrl", failingUrl);
                listener.onWebResourceError(args);
            }
        };
    }

    /**
     * Builds a new mutable map on each call, so callers can add keys without affecting another
     * event's map.
     */
    private static Map<String, Object> urlMap(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        return map;
    }
}
