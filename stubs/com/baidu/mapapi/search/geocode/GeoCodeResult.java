// Stand-in for the Baidu search SDK's GeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    LatLng location;
    int precise, confidence;
    String level;

    public LatLng getLocation() {
        return location;
    }

    /** 1 when the address was matched to a door or a named place, 0 when only roughly. */
    public int getPrecise() {
        return precise;
    }

    public int getConfidence() {
        return confidence;
    }

    public String getLevel() {
        return level;
    }
}
