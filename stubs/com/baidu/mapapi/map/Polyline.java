// Stand-in for the Baidu map SDK's Polyline: a line through points, coloured per segment.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();
    int width = 5;
    boolean dotted, keepScale;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("polyline width " + width + (dotted ? " dotted" : "") + ":");
        for (int i = 0; i < points.size(); i++) {
            sb.append(' ').append(points.get(i));
            if (i < colors.size()) {
                sb.append(String.format("#%08X", colors.get(i)));
            }
        }
        return sb.toString();
    }
}
