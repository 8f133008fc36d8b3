// Stand-in for the Baidu map SDK's PolylineOptions: builds a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    /**
     * Each build returns this same Polyline, so later setter calls change a line already built,
     * unlike the SDK, which builds a new one each time.
     */
    private final Polyline line = new Polyline();

    public PolylineOptions width(int width) {
        line.width = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        line.dotted = dotted;
        return this;
    }

    public PolylineOptions keepScale(boolean keepScale) {
        line.keepScale = keepScale;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        line.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        line.colors = new ArrayList<>(colors);
        return this;
    }

    @Override
    Overlay build() {
        if (line.points.size() < 2) {
            throw new IllegalArgumentException("when set points, the points size must be more than 2");
        }
        return line;
    }
}
