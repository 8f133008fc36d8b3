// Stand-in for the Baidu search SDK's GeoCoder: geocoding and reverse geocoding over the places data.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchDelivery;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the address within the city. The province, city and district names the address
     * starts with are taken off; the rest is matched to a place's street and number (door level),
     * its name (its kind of place), or its street alone (road level). An address naming only a
     * district or city gives the centre of that area's places.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        String q = option.address == null ? "" : option.address.replaceAll("\\s", "");
        double latSum = 0, lngSum = 0;
        int area = 0;
        boolean districtNamed = false;
        for (Places.Place p : Places.all()) {
            if (q.isEmpty() || Double.isNaN(p.lat) || option.city != null && !Places.sameCity(p.city, option.city)) {
                continue;
            }
            String r = strip(strip(q, p.province), p.city);
            String rest = strip(r, p.district);
            boolean district = rest.length() < r.length();
            if (rest.isEmpty()) {
                if (district || !districtNamed) {
                    if (district && !districtNamed) {
                        latSum = lngSum = area = 0;
                        districtNamed = true;
                    }
                    latSum += p.lat;
                    lngSum += p.lng;
                    area++;
                }
                continue;
            }
            int confidence = 0;
            String level = null;
            if (!p.streetNumber.isEmpty() && rest.startsWith(p.street + p.streetNumber)) {
                confidence = 80;
                level = "门址";
            } else if (rest.contains(p.name) || (rest.length() > 1 && p.name.contains(rest))) {
                confidence = rest.equals(p.name) ? 70 : 50;
                level = p.tag.split(";")[0];
            } else if (!p.street.isEmpty() && rest.startsWith(p.street)) {
                confidence = 40;
                level = "道路";
            }
            if (confidence > result.confidence) {
                result.confidence = confidence;
                result.level = level;
                result.precise = confidence >= 50 ? 1 : 0;
                result.location = new LatLng(p.lat, p.lng);
            }
        }
        if (result.location == null && area > 0) {
            result.location = new LatLng(latSum / area, lngSum / area);
            result.level = districtNamed ? "区县" : "城市";
            result.confidence = districtNamed ? 20 : 12;
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        deliver(() -> listener.onGetGeoCodeResult(result));
        return true;
    }

    /** The nearest place within the radius gives the address. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng at = option.location;
        Places.Place p = at == null ? null : Places.nearest(at.latitude, at.longitude, option.radius);
        if (p == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = p.address;
            result.location = new LatLng(p.lat, p.lng);
            result.businessCircle = p.businessCircle;
            result.sematicDescription = p.name + "附近"
                    + Math.round(Places.distance(at.latitude, at.longitude, p.lat, p.lng)) + "米";
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.countryName = p.country;
            c.countryCode = Integer.parseInt(p.countryCode);
            c.province = p.province;
            c.city = p.city;
            c.district = p.district;
            c.town = p.town;
            c.street = p.street;
            c.streetNumber = p.streetNumber;
            c.adcode = Integer.parseInt(p.adCode);
            result.addressDetail = c;
        }
        deliver(() -> listener.onGetReverseGeoCodeResult(result));
        return true;
    }

    private void deliver(Runnable r) {
        if (listener != null) {
            SearchDelivery.post(r);
        }
    }

    /** Takes a leading area name off, also when it is written without its 省/市/区 suffix. */
    private static String strip(String s, String name) {
        if (name.isEmpty()) {
            return s;
        }
        if (s.startsWith(name)) {
            return s.substring(name.length());
        }
        String shortName = name.replaceAll("[省市区]$", "");
        return shortName.length() > 1 && s.startsWith(shortName) ? s.substring(shortName.length()) : s;
    }
}
