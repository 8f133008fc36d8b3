/*
 * Creates one BaiduMapController per Flutter platform view. It passes along the view id, the
 * creation parameters, the shared activity-state counter and the plugin registrar. Before
 * returning each controller it registers it for activity lifecycle callbacks.
 */
package com.welvefen.baidumap_flutter;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BaiduMapFactory extends PlatformViewFactory {

    private final PluginRegistry.Registrar mPluginRegistrar;

    private final AtomicInteger mActivityState;

    BaiduMapFactory(AtomicInteger activityState, PluginRegistry.Registrar registrar) {
        // StandardMessageCodec decodes the creation parameters sent from Dart.
        super(StandardMessageCodec.INSTANCE);
        this.mActivityState = activityState;
        this.mPluginRegistrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object o) {
        // The decoded parameters are cast to a string-keyed map. A null value reaches the
        // controller as null, where options.containsKey would throw.
        Map<String, Object> params = (Map<String, Object>) o;
        BaiduMapController controller = new BaiduMapController(viewId, context, mActivityState, mPluginRegistrar, params);
        // The controller forwards activity lifecycle events to its map view and unregisters in dispose.
        mPluginRegistrar.activity().getApplication().registerActivityLifecycleCallbacks(controller);
        return controller;
    }
}
