// Stand-in for the Flutter engine's ShimPluginRegistry: gives v1 plugins a Registrar on a v2 engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return flutterEngine.getActivityPluginBinding().getActivity();
            }

            @Override
            public Context context() {
                return flutterEngine.getApplicationContext();
            }

            @Override
            public Context activeContext() {
                Activity activity = activity();
                return activity != null ? activity : context();
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return flutterEngine.getPlatformViewRegistry();
            }

            @Override
            public View view() {
                // Flutter's shim throws here; this stub gives the activity's decor view, or null.
                Activity activity = activity();
                return activity == null ? null : activity.getWindow().getDecorView();
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                flutterEngine.getActivityPluginBinding().addActivityResultListener(listener);
                return this;
            }

            @Override
            public Registrar addViewDestroyListener(ViewDestroyListener listener) {
                // On a v2 engine there is no FlutterNativeView: the listener hears of the engine's end.
                flutterEngine.addEngineLifecycleListener(() -> listener.onViewDestroy(null));
                return this;
            }
        };
    }
}
