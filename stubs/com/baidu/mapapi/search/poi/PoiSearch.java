// Stand-in for the Baidu search SDK's PoiSearch: city and nearby keyword searches over the places data.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchDelivery;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers city and nearby keyword searches from the local Places list instead of Baidu's servers,
 * then passes one page of PoiInfo to the listener through SearchDelivery.post; both search calls
 * return true whatever the input.
 */
public class PoiSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city whose name, tag or address holds the keyword, in the data's order. */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (Places.sameCity(p.city, option.city) && matches(p, option.keyword)) {
                found.add(new PoiInfo(p));
            }
        }
        deliver(found, option.pageNum, option.pageCapacity);
        return true;
    }

    /** Places within the radius holding the keyword, nearest first, with distance and direction. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        if (option.location != null) {
            double lat = option.location.latitude, lng = option.location.longitude;
            for (Places.Place p : Places.all()) {
                double d = Places.distance(lat, lng, p.lat, p.lng);
                if (d <= option.radius && matches(p, option.keyword)) {
                    PoiInfo info = new PoiInfo(p);
                    info.distance = (int) Math.round(d);
                    double bearing = Math.toDegrees(Math.atan2((p.lng - lng) * Math.cos(Math.toRadians(lat)), p.lat - lat));
                    info.direction = DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
                    found.add(info);
                }
            }
            found.sort((a, b) -> a.distance - b.distance);
        }
        deliver(found, option.pageNum, option.pageCapacity);
        return true;
    }

    private static boolean matches(Places.Place p, String keyword) {
        return keyword != null && !keyword.isEmpty()
                && (p.name.contains(keyword) || p.tag.contains(keyword) || p.address.contains(keyword));
    }

    private void deliver(List<PoiInfo> found, int pageNum, int pageCapacity) {
        final PoiResult result = new PoiResult();
        result.total = found.size();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        int from = Math.max(0, pageNum) * pageCapacity;
        if (from < found.size()) {
            result.pois = new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageCapacity)));
        }
        if (listener != null) {
            SearchDelivery.post(() -> listener.onGetPoiResult(result));
        }
    }
}
