// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the overlays and the my-location
// data of one TextureMapView. Screen points follow a Web-Mercator projection: at zoom z the world is
// 256 * 2^z pixels wide, the status target sits at the view's centre, one pixel per world pixel.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    static final float MIN_ZOOM = 4, MAX_ZOOM = 21;
    /** A tap this close (pixels) to a marker's point clicks the marker. */
    static final double MARKER_HIT_RADIUS = 30;

    private final TextureMapView view;
    // The SDK's first status: Beijing's centre at zoom 12.
    LatLng target = new LatLng(39.914935, 116.403119);
    float zoom = 12;
    final List<Overlay> overlays = new ArrayList<>();
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = clamp(update.zoom);
        }
        view.invalidate();
    }

    /** The stand-in draws no frames, so an animation lands at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        int w = view.widthPx(), h = view.heightPx();
        LatLng sw = fromScreen(0, h), ne = fromScreen(w, 0);
        return new MapStatus(target, zoom, new LatLngBounds(ne, sw));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** Removes every overlay; the my-location layer stays. */
    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && bounds.contains(((Marker) o).position)) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    private void fit(LatLngBounds b) {
        double[] ne = world(b.northeast, 0), sw = world(b.southwest, 0);
        target = unworld((ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2, 0);
        double dx = ne[0] - sw[0], dy = sw[1] - ne[1];
        if (dx > 0 || dy > 0) {
            double scale = Math.min(dx > 0 ? view.widthPx() / dx : Double.MAX_VALUE,
                    dy > 0 ? view.heightPx() / dy : Double.MAX_VALUE);
            zoom = clamp((float) (Math.log(scale) / Math.log(2)));
        }
    }

    private static float clamp(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** World pixel coordinates of a point at a zoom. */
    private static double[] world(LatLng p, float z) {
        double size = 256 * Math.pow(2, z);
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size};
    }

    private static LatLng unworld(double x, double y, float z) {
        double size = 256 * Math.pow(2, z);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    double[] toScreen(LatLng p) {
        double[] w = world(p, zoom), c = world(target, zoom);
        return new double[]{view.widthPx() / 2.0 + w[0] - c[0], view.heightPx() / 2.0 + w[1] - c[1]};
    }

    LatLng fromScreen(double x, double y) {
        double[] c = world(target, zoom);
        return unworld(c[0] + x - view.widthPx() / 2.0, c[1] + y - view.heightPx() / 2.0, zoom);
    }

    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    /** A tap: the nearest visible clickable marker within reach is clicked, else the map. */
    void tap(float x, float y) {
        // A marker is hit by distance from its point, 30 pixels at most, while the Baidu SDK hits
        // a marker by the area its icon covers.
        Marker hit = null;
        double best = MARKER_HIT_RADIUS;
        for (Overlay o : overlays) {
            if (o instanceof Marker && o.visible && ((Marker) o).clickable) {
                double[] s = toScreen(((Marker) o).position);
                double d = Math.hypot(s[0] - x, s[1] - y);
                if (d <= best) {
                    best = d;
                    hit = (Marker) o;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
        view.invalidate();
    }
}
