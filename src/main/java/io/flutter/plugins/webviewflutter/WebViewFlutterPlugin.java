/*
 * Ties the webview factory's lifetime to the engine and keeps its activity binding in step with
 * activity attach, detach and configuration-change callbacks. The factory exists only between
 * onAttachedToEngine and onDetachedFromEngine, so the activity callbacks rely on the engine attach
 * having run first.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Registers the factory of LaserFlutterWebView for the view type "plugins.flutter.io/webview" and
 * hands it the activity binding, through which the views get their activity results.
 */
public class WebViewFlutterPlugin implements FlutterPlugin, ActivityAware {

    private WebViewFactory factory;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        factory = new WebViewFactory(binding.getBinaryMessenger());
        // This view type string must match the one the Dart side uses to create these views.
        binding.getPlatformViewRegistry().registerViewFactory("plugins.flutter.io/webview", factory);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        factory = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        factory.setActivityPluginBinding(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared during a configuration change, so views created in between get no binding until
        // the reattach call sets a new one.
        factory.setActivityPluginBinding(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        factory.setActivityPluginBinding(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        factory.setActivityPluginBinding(null);
    }
}
