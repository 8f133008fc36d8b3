/*
 * Entry plugin: registerWith opens the register channel, initializes the Baidu map SDK with GCJ02
 * coordinates, and then registers the map, location, search and trace plugins. Its "register" call
 * stores the bundle name, key and service id in public fields that the trace plugin reads whenever
 * it is called.
 */
package com.welvefen.baidumap_flutter;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * BaidumapFlutterPlugin
 */
public class BaidumapFlutterPlugin implements MethodChannel.MethodCallHandler {

    private static final String METHOD_CHANNEL = "com.welvefen.baidumap_flutter/register";
    private static final String TAG = BaidumapFlutterPlugin.class.getSimpleName();

    private PluginRegistry.Registrar registrar;
    private static BaidumapFlutterPlugin mBaidumapFlutterPlugin;

    public String bundleName;
    public String baiduKey;
    /**
     * Stays 0 until "register" runs; the trace plugin treats 0 as not registered.
     */
    public long serviceId;

    private BaidumapFlutterPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    public static BaidumapFlutterPlugin getInstance() {
        return mBaidumapFlutterPlugin;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        mBaidumapFlutterPlugin = new BaidumapFlutterPlugin(registrar);
        channel.setMethodCallHandler(mBaidumapFlutterPlugin);
        //初始化地图SDK
        SDKInitializer.initialize(registrar.activity().getApplicationContext());
        //设置使用的坐标类型为GCJ02
        SDKInitializer.setCoordType(CoordType.GCJ02);
        BaiduMapPlugin.registerWith(registrar);
        BaiduMapLocationPlugin.registerWith(registrar);
        BaiduMapSearchPlugin.registerWith(registrar);
        // The trace plugin reads this plugin's getInstance at call time, and that instance is
        // already set by this point.
        BaiduMapTracePlugin.registerWith(registrar);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        switch (methodCall.method) {
            case "register":
                String bundleName = methodCall.argument("bundleName");
                String baiduKey = methodCall.argument("baiduKey");
                // Unboxing as int assumes the Dart value fits in 32 bits; the Flutter codec sends
                // larger values as Long, which fails this cast.
                int serviceId = methodCall.argument("serviceId");
                this.bundleName = bundleName;
                this.baiduKey = baiduKey;
                // Widens the int to long through its decimal string, for example 123456 becomes
                // "123456" and then 123456L.
                this.serviceId = Long.parseLong(String.valueOf(serviceId));
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }

    }
}
