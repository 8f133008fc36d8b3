package com.welvefen.baidumap_flutter;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Turns the values Dart sends (maps, JSON strings, numbers) into what the map SDK takes.
 */
class Convert {

    /**
     * A map as it is, or a JSON object string parsed into one; null stays null.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        if (o == null) {
            return null;
        }
        return new Gson().fromJson(o.toString(), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * From a map (or its JSON) holding "latitude" and "longitude".
     */
    static LatLng toLatLng(Object o) {
        Map<String, Object> map = toMap(o);
        return new LatLng(toDouble(map.get("latitude")), toDouble(map.get("longitude")));
    }

    static float toFloat(Object o) {
        return o instanceof Number ? ((Number) o).floatValue() : Float.parseFloat(o.toString());
    }

    static double toDouble(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
    }
}
