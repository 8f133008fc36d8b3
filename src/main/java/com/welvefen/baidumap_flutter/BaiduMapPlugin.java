/*
 * registerWith creates one plugin per registrar, subscribes it to the application-wide activity
 * callbacks and hands its state counter to the map view factory. Every callback is filtered
 * through a hash-code match, so events from other activities are ignored. The destroy callback
 * also unsubscribes, after which the counter stays at DESTROYED.
 */
package com.welvefen.baidumap_flutter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers the map platform view factory and keeps the registrar activity's lifecycle state in an
 * AtomicInteger shared with every map controller.
 */
public class BaiduMapPlugin implements Application.ActivityLifecycleCallbacks {
    private static final String VIEW_TYPE = "com.welvefen.baidumap_flutter/baidumap";

    /**
     * Values follow callback order, from CREATED 1 to DESTROYED 6, and the shared counter always
     * holds one of them.
     */
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;
    static final int PAUSED = 4;
    static final int STOPPED = 5;
    static final int DESTROYED = 6;

    // Plugins register while the activity is being created.
    private final AtomicInteger state = new AtomicInteger(CREATED);

    /**
     * The registering activity is identified by its hash code rather than held as a reference.
     */
    private final int registrarActivityHashCode;

    private BaiduMapPlugin(PluginRegistry.Registrar registrar) {
        this.registrarActivityHashCode = registrar.activity().hashCode();
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The factory receives the same AtomicInteger, so map controllers see each state change
        // made by the callbacks here.
        final BaiduMapPlugin plugin = new BaiduMapPlugin(registrar);
        registrar.activity().getApplication().registerActivityLifecycleCallbacks(plugin);
        registrar.platformViewRegistry().registerViewFactory(VIEW_TYPE,
                new BaiduMapFactory(plugin.state, registrar));
    }

    private void update(Activity activity, int newState) {
        // Only the activity the plugin was registered with counts.
        if (activity.hashCode() == registrarActivityHashCode) {
            state.set(newState);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        update(activity, CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        update(activity, STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        update(activity, RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        update(activity, PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        update(activity, STOPPED);
    }

    /**
     * Saving instance state leaves the tracked state unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.hashCode() == registrarActivityHashCode) {
            state.set(DESTROYED);
            // Unsubscribes only for its own activity, so the plugin stops receiving callbacks once
            // that activity is destroyed.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
