// Stand-in for the webview_flutter plugin's FlutterWebView: an android.webkit.WebView platform view
// answering the base calls on its channel plugins.flutter.io/webview_<id>.
package io.flutter.plugins.webviewflutter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class FlutterWebView implements PlatformView, MethodChannel.MethodCallHandler {
    protected final WebView webView;
    protected final MethodChannel methodChannel;

    FlutterWebView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, View containerView) {
        // Only initialUrl is read from params; settings, JavaScript channels and the user agent
        // are ignored, unlike the plugin, which applies them.
        webView = new WebView(context);
        methodChannel = new MethodChannel(messenger, "plugins.flutter.io/webview_" + id);
        methodChannel.setMethodCallHandler(this);
        if (params != null && params.get("initialUrl") instanceof String) {
            webView.loadUrl((String) params.get("initialUrl"));
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "loadUrl":
                Map<String, Object> request = methodCall.arguments();
                Map<String, String> headers = (Map<String, String>) request.get("headers");
                webView.loadUrl((String) request.get("url"), headers == null ? Collections.<String, String>emptyMap() : headers);
                result.success(null);
                break;
            case "currentUrl":
                result.success(webView.getUrl());
                break;
            case "canGoBack":
                result.success(webView.canGoBack());
                break;
            case "goBack":
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                result.success(null);
                break;
            case "reload":
                webView.reload();
                result.success(null);
                break;
            case "evaluateJavascript":
                String script = methodCall.arguments();
                if (script == null) {
                    result.error("evaluateJavascript", "JavaScript string cannot be null", null);
                    break;
                }
                // The page answers through the callback once it has run the script.
                webView.evaluateJavascript(script, result::success);
                break;
            // Other plugin calls, such as goForward, updateSettings or getTitle, end here as not
            // implemented, unlike the plugin, which handles them.
            default:
                result.notImplemented();
        }
    }

    @Override
    public void dispose() {
        methodChannel.setMethodCallHandler(null);
        webView.destroy();
    }
}
