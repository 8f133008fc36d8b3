/*
 * Creates LaserFlutterWebView platform views from creation arguments decoded with
 * StandardMessageCodec. Each view gets the messenger given at construction and whatever activity
 * binding was set last.
 */
package io.flutter.plugins.webviewflutter;

import android.content.Context;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class WebViewFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;
    /**
     * Read only at create time, so a view keeps the binding it was built with, null included;
     * later setActivityPluginBinding calls do not reach views that already exist.
     */
    private ActivityPluginBinding activityBinding;

    WebViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    void setActivityPluginBinding(ActivityPluginBinding activityBinding) {
        this.activityBinding = activityBinding;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int id, Object args) {
        // The unchecked cast expects the codec to have decoded a map; a null argument passes on as
        // a null map.
        Map<String, Object> params = (Map<String, Object>) args;
        return new LaserFlutterWebView(messenger, activityBinding, context, null, id, params);
    }
}
