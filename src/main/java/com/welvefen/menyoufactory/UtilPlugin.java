/*
 * Bridges native events to Flutter over one method channel and one event channel, and a single
 * static instance serves both. Attaching to the engine creates that instance, binds both channels
 * to it and gives it the application context, so MainActivity can reach it through getInstance().
 * Events go out as JSON strings that hold an eventType ordinal and a data value, and only while
 * Flutter listens on the event channel. The checkUrlScheme and clearUrlScheme calls read and clear
 * the pending launch link kept on MainApplication.
 */
package com.welvefen.menyoufactory;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class UtilPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler, FlutterPlugin {
    private static final String TAG = UtilPlugin.class.getSimpleName();
    private static final String METHOD_CHANNEL = "com.welvefen.menyoufactory/util_method";
    private static final String EVENT_CHANNEL = "com.welvefen.menyoufactory/util_event";
    private Context applicationContext;
    /**
     * Set by onListen and cleared by onCancel; whether it is null decides if Flutter or the
     * activity handles back presses.
     */
    public EventChannel.EventSink eventSink;
    /**
     * Stays null until the plugin is attached, so getInstance() returns null before
     * configureFlutterEngine has run.
     */
    private static UtilPlugin _instance;

    public static UtilPlugin getInstance() {
        return _instance;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        applicationContext = null;
    }

    // 注册方法通道和事件通道
    private void onAttachedToEngine(Context context, BinaryMessenger messenger) {
        final MethodChannel channel = new MethodChannel(messenger, METHOD_CHANNEL);
        final EventChannel eventChannel = new EventChannel(messenger, EVENT_CHANNEL);
        // The channels get a new object rather than this one, so the context and the sink live on
        // _instance, which the later methods read.
        _instance = new UtilPlugin();
        channel.setMethodCallHandler(_instance);
        eventChannel.setStreamHandler(_instance);
        _instance.applicationContext = context;
    }

    /**
     * Plugin registration.
     */
    static void registerWith(PluginRegistry.Registrar registrar) {
        // Builds an object only to reach the private attach method, which creates and publishes
        // _instance.
        final UtilPlugin instance = new UtilPlugin();
        instance.onAttachedToEngine(registrar.context(), registrar.messenger());
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "clearUrlScheme": {
                ((MainApplication) _instance.applicationContext).urlscheme = null;
                result.success(true);
                break;
            }
            case "checkUrlScheme": {
                final MainApplication application = (MainApplication) _instance.applicationContext;
                if (_instance.eventSink != null && application.urlscheme != null) {
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    // The wire value is the enum position: URLSchemeOpenApp is 0 and OnBackPressed
                    // is 1.
                    jsonObject.addProperty("eventType", EventType.URLSchemeOpenApp.ordinal());
                    jsonObject.addProperty("data", application.urlscheme);
                    _instance.eventSink.success(gson.toJson(jsonObject));
                }

                result.success(application.urlscheme);
                application.urlscheme = null;
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        _instance.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e(TAG, "onCancel() called with: o = [" + o + "]");
        _instance.eventSink = null;
    }

    public void executeUrlShemeEvent(String scheme) {
        Log.d(TAG, "menyou scheme urlscheme executeUrlShemeEvent(): " + scheme);
        // Drops the link when Flutter is not listening; unlike onStart, it does not store the link
        // on MainApplication.
        if (_instance.eventSink != null && scheme != null) {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventType", EventType.URLSchemeOpenApp.ordinal());
            jsonObject.addProperty("data", scheme);
            _instance.eventSink.success(gson.toJson(jsonObject));
        }
    }

    // 触发back onBackPressed 回传
    public boolean executeOnBackPressEvent() {
        if (eventSink != null) {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventType", EventType.OnBackPressed.ordinal());
            jsonObject.addProperty("data", "");
            _instance.eventSink.success(gson.toJson(jsonObject));
        }
        // 当有注册 eventSink 表示有人监听该事件，就表示由 Flutter 去处理 返回事件
        return eventSink != null;
    }

    // 事件类型
    public enum EventType {
        // scheme 回流切回 App
        URLSchemeOpenApp,
        // onBackPressed
        OnBackPressed,
    }

}
