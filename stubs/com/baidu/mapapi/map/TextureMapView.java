// Stand-in for the Baidu map SDK's TextureMapView: a view holding one BaiduMap. It draws nothing;
// toString() describes the map's state. The map loads once the view is laid out; a tap (down and up
// within the touch slop) goes to the map as a marker or map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class TextureMapView extends View {
    private final BaiduMap map;
    private String lifecycle = "new";
    private int resumes, pauses;
    private boolean loaded;
    private float downX, downY;

    public TextureMapView(Context context) {
        super(context);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Restores the map status kept by onSaveInstanceState. */
    public void onCreate(Context context, Bundle savedInstanceState) {
        lifecycle = "created";
        if (savedInstanceState != null && savedInstanceState.containsKey("baidumap.zoom")) {
            map.target = new LatLng(savedInstanceState.getDouble("baidumap.latitude"),
                    savedInstanceState.getDouble("baidumap.longitude"));
            map.zoom = savedInstanceState.getFloat("baidumap.zoom");
        }
    }

    public void onResume() {
        lifecycle = "resumed";
        resumes++;
    }

    public void onPause() {
        lifecycle = "paused";
        pauses++;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("baidumap.latitude", map.target.latitude);
        outState.putDouble("baidumap.longitude", map.target.longitude);
        outState.putFloat("baidumap.zoom", map.zoom);
    }

    /**
     * Only clears the overlays and marks the view destroyed; the Baidu SDK's onDestroy releases
     * the map itself.
     */
    public void onDestroy() {
        lifecycle = "destroyed";
        map.overlays.clear();
    }

    /** The view's size, or the screen's while it is not laid out. */
    int widthPx() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int heightPx() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(map::loaded);
        }
    }

    /**
     * Only taps are handled: drags and pinches leave the status unchanged here, while the Baidu
     * SDK pans and zooms the map on them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                map.tap(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TextureMapView " + widthPx() + "x" + heightPx() + " " + lifecycle
                + " (resumed " + resumes + ", paused " + pauses + ")" + (loaded ? " loaded" : "")
                + " | status " + map.getMapStatus());
        if (map.myLocationData != null) {
            sb.append(" | my location ").append(map.myLocationData).append(map.myLocationEnabled ? "" : " (layer off)");
        }
        for (Overlay o : map.overlays) {
            sb.append(" | ").append(o);
            if (o instanceof Marker) {
                double[] p = map.toScreen(((Marker) o).position);
                sb.append(String.format(" screen (%d,%d)", Math.round(p[0]), Math.round(p[1])));
            }
        }
        return sb.toString();
    }
}
