package com.welvefen.menyoufactory;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.welvefen.baidumap_flutter.BaiduMapLocationPlugin;
import com.welvefen.baidumap_flutter.BaiduMapTracePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    // 状态栏设为透明
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // UtilPlugin is added here so that its static instance exists before onNewIntent or
        // onBackPressed calls getInstance().
        flutterEngine.getPlugins().add(new UtilPlugin());
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and overwrites the stored link, with null when the intent holds
        // none.
        String scheme = getUrlScheme(getIntent());
        MainApplication application = (MainApplication) getApplication();
        application.urlscheme = scheme;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String scheme = getUrlScheme(intent);
        if (scheme != null) {
            UtilPlugin.getInstance().executeUrlShemeEvent(scheme);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when no Flutter listener took the event.
        boolean isHandle = UtilPlugin.getInstance().executeOnBackPressEvent();
        if (!isHandle) {
            super.onBackPressed();
        }
    }

    private String getUrlScheme(Intent intent) {
        if (intent == null) return null;
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String url = null;
            if (uri != null) {
                String uriString = uri.toString();
                String host = uri.getHost();
                if (uriString.contains("menyoufactory://")) {
                    url = uriString.replaceFirst(host + "/", "");
                }
                return url;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // 添加最后一个轨迹点
        BaiduMapTracePlugin.getInstance().addCustomPoint(null, 4);
        // 最后关闭定位
        BaiduMapLocationPlugin.getInstance().stopUpdateLocation();
        super.onDestroy();
    }
}
