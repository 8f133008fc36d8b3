/*
 * Receives messages from page JavaScript through a JavascriptInterface and posts them on the
 * EventBus. A message is tagged for native handling when its JSON function name is in a fixed
 * list, and for Flutter otherwise. Posting is moved onto the handler's thread because
 * JavascriptInterface methods run on a WebView-owned thread.
 */
package com.welvefen.android_webview_flutter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JavaScriptChannel {
    /**
     * Function names that WebActivity handles natively; any other name goes to Flutter.
     */
    private final String[] messageHandleArray = new String[]{"backToApp"};
    private final String javaScriptChannelName;

    private final Handler platformThreadHandler;

    public JavaScriptChannel(
            String javaScriptChannelName, Handler platformThreadHandler) {
        this.javaScriptChannelName = javaScriptChannelName;
        this.platformThreadHandler = platformThreadHandler;
    }


    @JavascriptInterface
    public void postMessage(final String message) {
        Runnable runnable =
                new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // Tells the receiver which registered channel name the page used.
                        hashMap.put("channel", javaScriptChannelName);
                        hashMap.put("message", message);
                        EventBus.getDefault().post(new MessageWrap(isJavascriptHandleAndroid(message) ? FlutterWebViewDelegate.JavaScriptHandler.android.value : FlutterWebViewDelegate.JavaScriptHandler.flutter.value, hashMap));
                    }
                };
        // Runs inline when already on the handler's looper, avoiding an extra hop; otherwise the
        // runnable is queued there.
        if (platformThreadHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            platformThreadHandler.post(runnable);
        }
    }

    // 判断该消息的方法名是否由原生处理
    private boolean isJavascriptHandleAndroid(String message) {
        JavaScriptMessage javaScriptMessage;
        try {
            // Plain text such as hello throws JSONException and goes to Flutter; a null parse
            // result is handled next.
            javaScriptMessage = JSON.parseObject(message, JavaScriptMessage.class);
        } catch (JSONException e) {
            return false; // 非 JSON 消息交给 Flutter
        }
        if (javaScriptMessage == null) return false;
        // A null function name never matches, because equals is called on the list entry.
        for (int i = 0; i < messageHandleArray.length; i++) {
            if (messageHandleArray[i].equals(javaScriptMessage.getFuncName())) {
                return true;
            }
        }
        return false;
    }

}
