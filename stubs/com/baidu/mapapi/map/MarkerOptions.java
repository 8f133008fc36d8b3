// Stand-in for the Baidu map SDK's MarkerOptions: builds a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    /**
     * Every build returns this one Marker, so a setter called after build changes the marker
     * already built; the SDK makes a new Marker on each build.
     */
    private final Marker marker = new Marker();

    public MarkerOptions position(LatLng position) {
        marker.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        marker.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        marker.icon = icon;
        return this;
    }

    public MarkerOptions scaleX(float scale) {
        marker.scaleX = scale;
        return this;
    }

    public MarkerOptions scaleY(float scale) {
        marker.scaleY = scale;
        return this;
    }

    public MarkerOptions clickable(boolean clickable) {
        marker.clickable = clickable;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        marker.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        marker.visible = visible;
        return this;
    }

    public MarkerOptions infoWindow(InfoWindow infoWindow) {
        marker.infoWindow = infoWindow;
        // A marker added with an info window shows it at once.
        marker.shownInfoWindow = infoWindow;
        return this;
    }

    @Override
    Overlay build() {
        if (marker.position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        if (marker.icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        return marker;
    }
}
