/*
 * Registers the project's plugins on one engine. The first two are added directly as embedding
 * plugins, and the other three get a registrar from a ShimPluginRegistry that wraps the same
 * engine, keyed by each plugin's full class name.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers every plugin of the project on the engine. v1 plugins get their Registrar through
 * ShimPluginRegistry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        // The shim must exist before the registrarFor calls below, and it is built once so that
        // every shim-registered plugin shares it.
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        flutterEngine.getPlugins().add(new com.welvefen.android_webview_flutter.AndroidWebviewFlutterPlugin());
        flutterEngine.getPlugins().add(new io.flutter.plugins.webviewflutter.WebViewFlutterPlugin());
        com.welvefen.baidumap_flutter.BaidumapFlutterPlugin.registerWith(shimPluginRegistry.registrarFor("com.welvefen.baidumap_flutter.BaidumapFlutterPlugin"));
        com.welvefen.fsutil_plugin.FsutilPlugin.registerWith(shimPluginRegistry.registrarFor("com.welvefen.fsutil_plugin.FsutilPlugin"));
        com.welvefen.nim_flutter.NimFlutterPlugin.registerWith(shimPluginRegistry.registrarFor("com.welvefen.nim_flutter.NimFlutterPlugin"));
    }
}
