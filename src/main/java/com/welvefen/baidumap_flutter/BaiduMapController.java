/*
 * Hosts a Baidu TextureMapView as a Flutter platform view, answers map commands sent on a per-view
 * method channel, and reports marker taps back on that same channel. The constructor builds the
 * map and registers this object as the map's load, marker-click and map-click listener. It then
 * applies an optional initial camera and a single marker from the creation options. Incoming calls
 * clear and redraw overlays, move the camera, set the location dot, or draw a trace built from
 * JSON-encoded points. Activity lifecycle callbacks reach the map view only for the activity whose
 * hash code was captured at construction, and they stop once dispose has run.
 */
package com.welvefen.baidumap_flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BaiduMapController implements
        Application.ActivityLifecycleCallbacks,
        MethodChannel.MethodCallHandler,
        PlatformView,
        BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMapClickListener{
    private static final String TAG = BaiduMapController.class.getSimpleName();

    /**
     * Platform view id. It also suffixes the channel name, so each map view gets its own channel.
     */
    private final int id;

    private final MethodChannel methodChannel;

    private final AtomicInteger activityState;

    private final PluginRegistry.Registrar registrar;

    /**
     * Created from the registrar's activity rather than the context argument; getView hands out
     * its root view.
     */
    private TextureMapView mapView;

    private BaiduMap baiduMap;

    /**
     * Pending reply that onMapLoaded completes with null once and then clears.
     */
    private MethodChannel.Result mapReadyResult;

    /**
     * Hash of the registrar's activity taken at construction. The callbacks are registered on the
     * whole application and fire for every activity, so each handler compares the incoming
     * activity against this value.
     */
    private final int registrarActivityHashCode;

    private final Context context;

    /**
     * Set by onMapLoaded; dispose calls mapView.onDestroy only when this is true.
     */
    private boolean mapInit = false;

    /**
     * Makes dispose run its body only once, and turns every lifecycle handler into a no-op
     * afterwards.
     */
    private boolean disposed = false;

    BaiduMapController(int id, Context context, AtomicInteger activityState,
                       PluginRegistry.Registrar registrar, Map<String, Object> options) {

        this.id = id;
        this.context = context;
        this.activityState = activityState;
        this.registrar = registrar;
        // For view id 3 the channel is com.welvefen.baidumap_flutter/baidumap_3, so the Dart side
        // must open that exact name to reach this view.
        methodChannel = new MethodChannel(registrar.messenger(),
                "com.welvefen.baidumap_flutter/baidumap_" + id);
        methodChannel.setMethodCallHandler(this);
        registrarActivityHashCode = registrar.activity().hashCode();
        mapView = new TextureMapView(registrar.activity());
        baiduMap = mapView.getMap();
        // Registering these listeners is what lets onMapLoaded, onMarkerClick and onMapClick run
        // for this map.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        // The location layer must be on for data set by map#updateMyLocation to be drawn.
        baiduMap.setMyLocationEnabled(true);

        // initialPosition holds a target, converted by Convert.toLatLng, and a zoom; a null result
        // from Convert.toMap skips the camera move.
        if (options.containsKey("initialPosition")) {
            Map position = Convert.toMap(options.get("initialPosition"));
            if (position != null) {
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLngZoom(Convert.toLatLng(position.get("target")),
                                Convert.toFloat(position.get("zoom"))));
            }
        }

        // The marker option needs title and target; a missing title makes toString throw inside
        // the constructor.
        if (options.containsKey("marker")) {
            Map marker = Convert.toMap(options.get("marker"));
            if (marker != null) {
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.stop_icon);
                // The subtitle is empty, so buildInfoWindowView shows only the title; -120 is the
                // info window's vertical pixel offset from the marker point.
                InfoWindow infoWindow = new InfoWindow(buildInfoWindowView(registrar.context(),
                        marker.get("title").toString(), ""), Convert.toLatLng(marker.get("target")), -120);
                Float scaleXY = Float.valueOf("0.4");
                MarkerOptions markerOption = new MarkerOptions().
                        clickable(true).
                        draggable(false).
                        position(Convert.toLatLng(marker.get("target"))).
                        visible(true).
                        icon(markerIcon).
                        title(marker.get("title").toString()).
                        scaleX(scaleXY).
                        scaleY(scaleXY).
                        infoWindow(infoWindow);
                // The marker is added with its info window attached but not shown; onMarkerClick
                // shows it on tap.
                baiduMap.addOverlay(markerOption);
            }
        }
    }

    /**
     * Dispatches on the method name. Each known case replies success(true) once it finishes, even
     * when its arguments are absent, and any other name gets notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

        switch (methodCall.method) {
            case "map#update": {
                // Clears all overlays first, so markers from the constructor or earlier calls
                // vanish even when no new marker is sent.
                baiduMap.clear();
                // centerPosition has the same target and zoom shape as initialPosition.
                if(methodCall.argument("centerPosition")!= null) {
                    Map center = Convert.toMap(methodCall.argument("centerPosition"));
                    //设置地图视图
                    baiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLngZoom(Convert.toLatLng(center.get("target")),
                                    Convert.toFloat(center.get("zoom"))));
                }

                // Unlike the constructor's marker, this one needs a subtitle as well as a title,
                // and uses the loc_marker icon at scale 0.6.
                if(methodCall.argument("marker") != null){

                    Map marker = Convert.toMap(methodCall.argument("marker"));
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_marker);
                    Float scaleXY = Float.valueOf("0.6");
                    InfoWindow infoWindow = new InfoWindow(buildInfoWindowView(registrar.context(),
                            marker.get("title").toString(),marker.get("subtitle").toString()), Convert.toLatLng(marker.get("target")), -120);
                    MarkerOptions markerOption = new MarkerOptions().
                            clickable(true).
                            draggable(false).
                            position(Convert.toLatLng(marker.get("target"))).
                            visible(true).
                            icon(markerIcon).
                            title(marker.get("title").toString()).
                            scaleX(scaleXY).
                            scaleY(scaleXY).
                            infoWindow(infoWindow);
                    baiduMap.addOverlay(markerOption);
                }
                result.success(true);
                break;
            }

            // Recenters on the reported point at a fixed zoom of 13 before handing the data to the
            // location layer; this case leaves existing overlays in place.
            case "map#updateMyLocation": {
                if (methodCall.argument("location") != null) {
                    Map loc = Convert.toMap(methodCall.argument("location"));

                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(Convert.toFloat(loc.get("accuracy")))
                            .latitude(Convert.toDouble(loc.get("latitude")))
                            .longitude(Convert.toDouble(loc.get("longitude"))).build();
                    //设置地图视图
                    baiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLngZoom(new LatLng(Convert.toDouble(loc.get("latitude")),Convert.toDouble(loc.get("longitude"))),
                                    Convert.toFloat(13)));
                    baiduMap.setMyLocationData(locData);
                }
                result.success(true);
                break;
            }

            // tracePoints is a JSON string holding an array whose elements are themselves JSON
            // strings. That is why each element is read with getAsString and decoded again into a
            // TracePoint.
            case "map#drawTraceLine": {

                Gson gson = new Gson();
                String jsonData = methodCall.argument("tracePoints");

                JsonArray jsonArray = gson.fromJson(jsonData, JsonArray.class);

                List<LatLng> points = new ArrayList<LatLng>();
                LatLngBounds.Builder builderBounds = new LatLngBounds.Builder();
                List<Integer> mColorList = new ArrayList<Integer>();

                int blueColor = Color.argb(255, 21, 118, 171);
                if (jsonArray != null) {
                    // Overlays are cleared only when the array is present, so a null tracePoints
                    // argument leaves the map as it was.
                    baiduMap.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        String obj = jsonArray.get(i).getAsString();
                        try {
                            BitmapDescriptor startImg;
                            TracePoint tracePoint = gson.fromJson(obj, TracePoint.class);
                            LatLng tp = new LatLng(tracePoint.getLatitude(), tracePoint.getLongitude());
                            builderBounds.include(tp);
                            // Only the two ends get markers. With 3 points, i=0 gets start_icon,
                            // i=2 gets terminal_icon and i=1 gets none. A single point is both
                            // first and last, but the i != 0 test keeps start_icon.
                            if (i == 0 || i == jsonArray.size() - 1) {
                                startImg = BitmapDescriptorFactory
                                        .fromResource(R.drawable.start_icon);
                                if (i != 0 && i == jsonArray.size() - 1) {
                                    startImg = BitmapDescriptorFactory
                                            .fromResource(R.drawable.terminal_icon);

                                }
                                Float scaleXY = Float.valueOf("0.4");
                                MarkerOptions markerOption = new MarkerOptions().clickable(true).draggable(false).position(tp).visible(true).icon(startImg).title(tracePoint.getTitle()).scaleX(scaleXY).scaleY(scaleXY);
                                baiduMap.addOverlay(markerOption);
                            }
                            // Points and colours are appended together, so colour k belongs to
                            // point k. An element whose JSON fails to decode is skipped in both
                            // lists.
                            points.add(tp);
                            // lost_type 0 colours the segment blue; any other value colours it
                            // red.
                            mColorList.add(tracePoint.getLost_type() == 0 ? blueColor : Color.RED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A polyline needs at least two points, so a one-point trace draws only its
                    // marker.
                    if (points.size() > 1) {
                        PolylineOptions ooPolyline = new PolylineOptions().
                                width(15)
                                .dottedLine(false).keepScale(true).points(points).colorsValues(mColorList);
                        baiduMap.addOverlay(ooPolyline);
                    }
                    // The camera first animates to fit all decoded points, then a second animation
                    // sets zoom 13.
                    LatLngBounds bounds = builderBounds.build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
                    baiduMap.animateMapStatus(mapStatusUpdate);
                    mapStatusUpdate = MapStatusUpdateFactory.zoomTo(13);
                    baiduMap.animateMapStatus(mapStatusUpdate);
                }
                result.success(true);
                break;
            }

            // Decodes the same doubly encoded array, but adds stop markers only for interior
            // points. For 5 points that means indices 1 to 3, and 2 or fewer points add nothing.
            // Overlays are not cleared, so calling this after map#drawTraceLine adds to that
            // trace.
            case "map#drawTracePoints": {

                Gson gson = new Gson();
                String jsonData = methodCall.argument("tracePoints");
                JsonArray jsonArray = gson.fromJson(jsonData, JsonArray.class);
                if (jsonArray != null) {
                    for (int i = 1; i < jsonArray.size()-1; i++) {
                        String obj = jsonArray.get(i).getAsString();
                        try {
                            TracePoint tracePoint = gson.fromJson(obj, TracePoint.class);
                            LatLng tp = new LatLng(tracePoint.getLatitude(), tracePoint.getLongitude());
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.stop_icon);
                            Float scaleXY = Float.valueOf("0.4");
                            MarkerOptions markerOption = new MarkerOptions()
                                    .clickable(true)
                                    .draggable(false)
                                    .position(tp)
                                    .visible(true)
                                    .icon(markerIcon)
                                    .title(tracePoint.getTitle())
                                    .scaleX(scaleXY)
                                    .scaleY(scaleXY)
                                    .infoWindow(new InfoWindow(buildInfoWindowView(registrar.context(),
                                            tracePoint.getTitle(), tracePoint.getSubTitle()), tp, -120));
                            // Each interior marker carries its own info window with the point's
                            // title and subtitle.
                            baiduMap.addOverlay(markerOption);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * 构建标题控件
     */
    private View buildInfoWindowView(Context context, String title, String subTitle) {
        // Builds a white vertical box with 5 px padding. The centred title and the 12 sp subtitle
        // are each capped at 850 px wide.
        LinearLayout viewGroup = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        viewGroup.setBackgroundColor(Color.WHITE);
        viewGroup.setPadding(5, 5, 5, 5);
        TextView tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.DKGRAY);
        tvTitle.setMaxWidth(850);

        TextView tvSubTitle = new TextView(context);
        tvSubTitle.setText(subTitle);
        tvSubTitle.setTextColor(Color.DKGRAY);
        tvSubTitle.setMaxWidth(850);
        tvSubTitle.setTextSize(12);
        // Each line is added only when its text is non-null and non-empty. An empty subtitle gives
        // a title-only box, and if both are empty the box has no children.
        if(title != null && !title.isEmpty()){
            viewGroup.addView(tvTitle);
        }
        if(subTitle != null && !subTitle.isEmpty()){
            viewGroup.addView(tvSubTitle);
        }
        return viewGroup;
    }

    /**
     * 地图加载完成
     */
    @Override
    public void onMapLoaded() {
        // Marks the map as loaded so that dispose will destroy the view.
        mapInit = true;
        if (mapReadyResult != null) {
            mapReadyResult.success(null);
            mapReadyResult = null;
        }
    }

    /**
     * Hides the info windows of visible markers, shows the tapped marker's own window, and sends
     * the marker's position and title to Dart on marker#onMarkerSelect.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only markers inside the current visible bounds are hidden; a window on a marker outside
        // those bounds is left as it is.
        List<Marker> markers = baiduMap.getMarkersInBounds(baiduMap.getMapStatus().bound);
        if (markers != null) {
            for (Marker mOverlay : markers) {
                mOverlay.hideInfoWindow();
            }
        }

        MapMarker rspMarker = new MapMarker(marker);
        if (marker.getInfoWindow() != null) {
            marker.showInfoWindow(marker.getInfoWindow());
        }
        Gson gson = new Gson();
        // Sent as a JSON string such as {"latitude":39.9,"longitude":116.4,"title":"A"}. Gson
        // leaves out title when it is null.
        methodChannel.invokeMethod("marker#onMarkerSelect", gson.toJson(rspMarker));

        // Returning true marks the click as handled by this listener.
        return true;
    }

    /**
     * Gson target for one trace element. JSON keys must match the field names latitude, longitude,
     * title, subTitle and lost_type, and missing numeric keys stay 0.
     */
    class TracePoint {
        private double latitude;
        private double longitude;
        private String title;
        private String subTitle;
        private int lost_type;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public int getLost_type() {
            return lost_type;
        }

        public void setLost_type(int lost_type) {
            this.lost_type = lost_type;
        }
    }

    /**
     * Snapshot of a tapped marker, serialized by Gson for the Dart side.
     */
    class MapMarker {
        double latitude;
        double longitude;
        String title;

        MapMarker(Marker marker) {
            latitude = marker.getPosition().latitude;
            longitude = marker.getPosition().longitude;
            title = marker.getTitle();
        }
    }

    @Override
    public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
        // A tap on the map itself closes any info windows open on visible markers.
        List<Marker> markers = baiduMap.getMarkersInBounds(baiduMap.getMapStatus().bound);
        if (markers != null) {
            for (Marker mOverlay : markers) {
                mOverlay.hideInfoWindow();
            }
        }
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {

    }

    @Override
    public View getView() {
        return mapView.getRootView();
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        // The map view is destroyed here only if onMapLoaded has run.
        if (mapInit) {
            mapView.onDestroy();
        }
        // Unregistering stops further lifecycle events from the application, and the disposed flag
        // guards every handler as well.
        registrar.activity().getApplication().unregisterActivityLifecycleCallbacks(this);
        disposed = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        // Restores the map view from the activity's saved state, using the registrar's context.
        mapView.onCreate(registrar.context(), savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        // Both start and resume call onResume, so a normal start followed by resume resumes the
        // map view twice.
        mapView.onResume();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        mapView.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        // Both pause and stop call onPause on the map view.
        mapView.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        mapView.onPause();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        // Lets the map view write its state into the activity's outgoing bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (disposed) {
            return;
        }
        if (activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        // Destroys the map view when its own activity is destroyed, independently of dispose.
        mapView.onDestroy();
    }
}
