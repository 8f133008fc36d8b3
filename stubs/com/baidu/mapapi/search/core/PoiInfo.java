// Stand-in for the Baidu search SDK's PoiInfo: one place found by a POI search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name, uid, address, province, city, area, street_id, tag, phoneNum, postCode, direction;
    public LatLng location;
    /** Metres from the search centre (nearby search), else 0. */
    public int distance;

    public PoiInfo(Places.Place p) {
        name = p.name;
        uid = p.uid;
        address = p.address;
        province = p.province;
        city = p.city;
        area = p.district;
        street_id = p.adCode + ":" + p.street;
        tag = p.tag;
        phoneNum = p.phone;
        postCode = p.postcode;
        // a line (bus, metro) comes without a location, as in the SDK
        location = Double.isNaN(p.lat) ? null : new LatLng(p.lat, p.lng);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
