/*
 * Bridges a Flutter method channel and the native web page screen through the default EventBus.
 * Bus messages are forwarded to Flutter as method calls, except those tagged for native handling.
 * Flutter calls either start WebActivity with their arguments or post a native-tagged message that
 * WebActivity acts on. The constructor registers the instance on the bus, so dispose must be
 * called to unregister it.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvefen.android_webview_flutter.activities.WebActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlutterWebViewDelegate {

    private final MethodChannel methodChannel;
    private final Activity activity;


    FlutterWebViewDelegate(final Activity activity, MethodChannel methodChannel) {
        this.activity = activity;
        this.methodChannel = methodChannel;
        EventBus.getDefault().register(this);
    }

    protected void dispose() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageCallback(MessageWrap messageWrap) {
        // 原生处理的消息不转发给 Flutter
        if (JavaScriptHandler.android.value.equals(messageWrap.getMessage())) return;
        // The bus message name becomes the Flutter method name and its map the call arguments. For
        // example, WebActivity's page-status post named onPageStarted reaches Flutter as
        // onPageStarted.
        methodChannel.invokeMethod(messageWrap.getMessage(), messageWrap.getArguments());
    }

    protected void startWebActivity(MethodCall methodCall, MethodChannel.Result result, boolean rootWebView) {
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException unless the channel arguments are Serializable.
        // WebActivity reads them back under the same key, arguments.
        bundle.putSerializable("arguments", (Serializable) methodCall.arguments);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        result.success(null);
    }


    public enum JavaScriptHandler {

        /**
         * value is the bus message name. Messages posted under android's value are consumed by
         * WebActivity and not forwarded to Flutter; those under flutter's value are forwarded.
         */
        flutter("javascriptChannelMessage"), android("javascriptHandleInAndroid");
        public String value;

        JavaScriptHandler(String value) {
            this.value = value;
        }
    }

    protected void evaluateJavascript(MethodCall methodCall, MethodChannel.Result result) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", "Utils");
        // Wraps the call as the JSON text of a JavaScriptMessage named evaluateJavascript, so
        // WebActivity parses it just like a page message. Its params must be a map with a
        // javascript entry.
        hashMap.put("message", JSON.toJSONString(new JavaScriptMessage("evaluateJavascript", "", methodCall.arguments)));
        EventBus.getDefault().post(new MessageWrap(JavaScriptHandler.android.value, hashMap));
        // Success only means the message was posted; no script result is returned to Flutter.
        result.success(null);
    }

    protected void resumeMainActivity(MethodCall methodCall, MethodChannel.Result result) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", "Utils");
        hashMap.put("message", JSON.toJSONString(new JavaScriptMessage("resumeMainActivity", "", methodCall.arguments)));
        EventBus.getDefault().post(new MessageWrap(JavaScriptHandler.android.value, hashMap));
        result.success(null);
    }
}
