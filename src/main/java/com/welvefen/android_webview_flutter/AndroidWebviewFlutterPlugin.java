/*
 * A Flutter plugin that routes calls on one method channel to a FlutterWebViewDelegate. With the
 * embedding API, onAttachedToEngine creates the channel and onAttachedToActivity then builds the
 * delegate from the activity and that channel. Calls can only be served once both have run. The
 * legacy registerWith path builds a channel, a fresh handler instance and the delegate in one
 * step. The delegate is static, so every instance shares it and the most recently created one
 * wins.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class AndroidWebviewFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        ActivityAware, PluginRegistry.ActivityResultListener {

    /**
     * The Dart side must open a MethodChannel with exactly this name for its calls to reach
     * onMethodCall.
     */
    private static final String METHOD_CHANNEL = "com.laser.webview/web_method";

    private Activity activity;

    private MethodChannel methodChannel;

    /**
     * This is static because registerWith installs a new plugin instance as handler, and that
     * instance must still find the delegate built alongside it.
     */
    private static FlutterWebViewDelegate delegate;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(this);
    }

    // Registration through the old plugin API (Registrar), kept alongside onAttachedToEngine.
    public static void registerWith(@NonNull PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        channel.setMethodCallHandler(new AndroidWebviewFlutterPlugin());
        // The delegate is bound to the registrar's activity and the legacy channel, not to the
        // methodChannel field.
        delegate = new FlutterWebViewDelegate(registrar.activity(), channel);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // There are four recognised names. "resumeWebActivity" reuses startWebActivity with the
        // flag set to true, and every other name gets notImplemented.
        if (call.method.equals("startWebActivity")) {
            delegate.startWebActivity(call, result, false);
        } else if (call.method.equals("evaluateJavascript")){
            delegate.evaluateJavascript(call, result);
        } else if (call.method.equals("resumeMainActivity")) {
            delegate.resumeMainActivity(call, result);
        } else if (call.method.equals("resumeWebActivity")) {
            delegate.startWebActivity(call, result, true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The handler is cleared first so that no call reaches a disposed delegate.
        methodChannel.setMethodCallHandler(null);
        delegate.dispose();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Each attach replaces the shared delegate with one bound to the new activity and the
        // channel created in onAttachedToEngine.
        delegate = new FlutterWebViewDelegate(activity, methodChannel);
    }

    /**
     * This does nothing, so the old activity and delegate stay in place across configuration
     * changes.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {
        // Only the activity field is cleared here. The delegate keeps whatever activity it was
        // built with.
        activity = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning false marks no result as handled, so other listeners still receive it.
        return false;
    }
}
