// Stand-in for the Baidu map SDK's Marker: an icon at a point, with an optional info window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float scaleX = 1, scaleY = 1;
    boolean clickable, draggable;
    String title;
    InfoWindow infoWindow;
    InfoWindow shownInfoWindow;

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * This stub only records the window as the shown one and draws nothing, while the SDK's Marker
     * also shows the window on the map.
     */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        shownInfoWindow = window;
    }

    public void hideInfoWindow() {
        shownInfoWindow = null;
    }

    @Override
    public String toString() {
        return "marker " + icon + " at " + position + " scale " + scaleX + "x" + scaleY
                + (clickable ? "" : " unclickable") + (visible ? "" : " hidden")
                + (infoWindow == null ? "" : " info " + infoWindow + (shownInfoWindow != null ? " shown" : " hidden"));
    }
}
