/*
 * Bridges Flutter to Baidu map search. A method channel takes geocode, reverse geocode, city POI
 * and nearby POI requests, and the SDK listener callbacks answer them asynchronously with JSON
 * strings that Gson builds from the small holder classes below. One instance serves both channels,
 * and all four request kinds share the single pending callback field. Each request overwrites that
 * field and each listener clears it after replying, so a reply goes to whichever handle is stored
 * when a result arrives. The event channel only records its sink when Dart starts listening.
 */
package com.welvefen.baidumap_flutter;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapSearchPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String TAG = BaiduMapSearchPlugin.class.getSimpleName();

    private static final String METHOD_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_search_method";
    private static final String EVENT_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_search_event";
    private EventChannel.EventSink eventSink;
    /**
     * Pending reply for the latest request. Listeners null it after answering because a Flutter
     * Result may be answered only once, so a later SDK result finds null and is dropped.
     */
    private MethodChannel.Result callback;

    private OnGetPoiSearchResultListener poiSearchResultListener;
    private OnGetGeoCoderResultListener geoCoderResultListener;
    private PoiSearch poiSearch;
    private GeoCoder geocoder;

    private PluginRegistry.Registrar registrar;

    /**
     * The SDK instances must exist before initListeners runs, because it attaches listeners to
     * poiSearch and geocoder.
     */
    private BaiduMapSearchPlugin (PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        poiSearch = PoiSearch.newInstance();
        geocoder = GeoCoder.newInstance();
        initListeners();
    }

    /**
     * Both channels get the same instance, so replies to method calls and the event sink live on
     * one object.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel methodChannel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        BaiduMapSearchPlugin searchPlugin = new BaiduMapSearchPlugin(registrar);
        methodChannel.setMethodCallHandler(searchPlugin);
        eventChannel.setStreamHandler(searchPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "geocodeSearch":
                this.callback = result;
                GeoCodeOption option = new GeoCodeOption();
                String address = call.argument("address");
                String city = call.argument("city");
                option.address(address);
                option.city(city);
                // Returns at once; the answer arrives later in
                // geoCoderResultListener.onGetGeoCodeResult, which reads the callback stored
                // above.
                geocoder.geocode(option);
                break;
            case "regeocodeSearch":
                this.callback = result;
                ReverseGeoCodeOption reoption = new ReverseGeoCodeOption();
                LatLng latLng = Convert.toLatLng(call.argument("latlng"));
                reoption.location(latLng);
                // Fixed search radius passed to the SDK for every reverse geocode request.
                reoption.radius(500);
                geocoder.reverseGeoCode(reoption);
                break;
            case "poiCitySearch":
                this.callback = result;
                String keyword = call.argument("keyword");
                String cityname = call.argument("city");
                // pageNumber must be sent. A missing argument yields a null Integer that throws
                // NullPointerException on unboxing, after callback has already been replaced.
                int pn = call.argument("pageNumber");
                PoiCitySearchOption cityOption = new PoiCitySearchOption();
                cityOption.keyword(keyword);
                cityOption.cityLimit(true);
                // With no city given, the search is limited to the hard-coded default city because
                // cityLimit is true.
                cityOption.city(cityname == null?"上海市":cityname);
                // Twenty results per page. The reply's total is the SDK's overall count, so a
                // total of 45 spans three pages for the Dart side to request by pageNumber.
                cityOption.pageCapacity(20);
                cityOption.pageNum(pn);
                poiSearch.searchInCity(cityOption);
                break;
            case "poiNearBySearch":
                this.callback = result;
                String kw = call.argument("keyword");
                // Same unboxing precondition as the city search: pageNumber must be present.
                int pageNum = call.argument("pageNumber");
                PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
                LatLng nearby = Convert.toLatLng(call.argument("latlng"));
                nearbySearchOption.location(nearby);
                nearbySearchOption.keyword(kw);
                // Fixed nearby radius of 5000 around the converted point, with the same
                // 20-per-page paging as the city search.
                nearbySearchOption.radius(5000);
                nearbySearchOption.pageCapacity(20);
                nearbySearchOption.pageNum(pageNum);
                poiSearch.searchNearby(nearbySearchOption);
                break;
            default:
                // Unknown methods are answered here directly and leave any pending callback
                // untouched.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Replaces any earlier sink with the one for the newest listener.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        // Only logs; the stored sink is not cleared.
        Log.e(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Builds the SDK listeners that turn results into channel replies. Both poiSearch and geocoder
     * must already be set before this runs.
     */
    private void initListeners() {
        poiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                Gson gson = new Gson();
                Map<String, Object> map = new HashMap<>();
                // Both outcomes reply with success and the same {"data": [...], "total": n} shape.
                // On an error, data is an empty list and total is 0, so the Dart side parses a
                // single format.
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (callback != null) {
                        List<CustomPoiInfo> datas = new ArrayList<>();
                        // Each SDK PoiInfo is copied into a CustomPoiInfo so that Gson serializes
                        // only the chosen fields.
                        for (PoiInfo info: poiResult.getAllPoi()) {
                            CustomPoiInfo custom = new CustomPoiInfo(info);
                            datas.add(custom);
                        }
                        map.put("data", datas);
                        map.put("total", poiResult.getTotalPoiNum());
                        callback.success(gson.toJson(map));
                        callback = null;
                    }
                } else if (callback != null) {
                    map.put("data", new ArrayList<>());
                    map.put("total", 0);
                    callback.success(gson.toJson(map));
                    callback = null;
                }
            }

            // onMethodCall issues only city and nearby searches, which report through
            // onGetPoiResult, so the detail and indoor callbacks are left empty.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        geoCoderResultListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // A successful geocode replies with GeoCode JSON. A failed one replies with
                // success(null), so Dart receives null rather than a platform error.
                if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (callback != null) {
                        GeoCode geoCode = new GeoCode(geoCodeResult);
                        Gson gson = new Gson();
                        callback.success(gson.toJson(geoCode));
                        callback = null;
                    }
                } else if (callback != null) {
                    callback.success(null);
                    callback = null;
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Same contract as forward geocoding: ReGeoCode JSON on success, null on any SDK
                // error code.
                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (callback != null) {
                        ReGeoCode reGeoCode = new ReGeoCode(reverseGeoCodeResult);
                        Gson gson = new Gson();
                        callback.success(gson.toJson(reGeoCode));
                        callback = null;
                    }
                } else if (callback != null) {
                    callback.success(null);
                    callback = null;
                }
            }
        };

        // Both listeners stay registered for the life of the instance and all route through the
        // shared callback field.
        poiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
        geocoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes what the Dart side
     * must read.
     */
    class GeoCode {
        double latitude;
        double longitude;
        double precise;
        String level;
        double confidence;

        GeoCode(GeoCodeResult result) {
            this.latitude = result.getLocation().latitude;
            this.longitude = result.getLocation().longitude;
            this.precise = result.getPrecise();
            this.level = result.getLevel();
            this.confidence = result.getConfidence();
        }
    }

    /**
     * Reverse geocode payload whose field names are its JSON keys. When the SDK gives no address
     * detail, the detail fields stay null, and Gson by default leaves null fields out of the JSON.
     */
    class ReGeoCode {
        String address;
        double latitude;
        double longitude;
        String businessCircle;
        String sematicDescription;
        String country;
        String countryCode;
        String province;
        String city; //市
        String district; //区
        String adCode;
        String streetName;
        String streetNumber;
        String town; //乡

        ReGeoCode(ReverseGeoCodeResult result) {
            this.address = result.getAddress();
            this.latitude = result.getLocation().latitude;
            this.longitude = result.getLocation().longitude;
            this.businessCircle = result.getBusinessCircle();
            this.sematicDescription = result.getSematicDescription();
            // This null check guards every detail read below, since each one dereferences
            // getAddressDetail().
            if (result.getAddressDetail() != null) {
                this.country = result.getAddressDetail().countryName;
                // The numeric country code and adcode are sent as their decimal strings, keeping
                // all address parts as strings in the JSON.
                this.countryCode = String.valueOf(result.getAddressDetail().countryCode);
                this.province = result.getAddressDetail().province;
                this.city = result.getAddressDetail().city;
                this.district = result.getAddressDetail().district;
                this.adCode = String.valueOf(result.getAddressDetail().adcode);
                this.streetName = result.getAddressDetail().street;
                this.streetNumber = result.getAddressDetail().streetNumber;
                this.town = result.getAddressDetail().town;
            }
        }
    }

    /**
     * POI payload built from each PoiInfo. As with the other holders, its field names are the JSON
     * keys, including the capitalised UID.
     */
    class CustomPoiInfo {
        double latitude; //地点纬度坐标
        double longitude; //地点经度坐标
        String name; // 名称
        String address; // 地址
        String phone; //电话
        String UID; //百度id
        String province;
        String city; //市
        String area; //区
        String streetID; //区域id
        String tag; //分类
        String distance; //距离
        String direction; //方位
        String zipCode; //邮编

        /**
         * A POI without a location (a bus or metro line) keeps latitude and longitude at 0.
         */
        CustomPoiInfo(PoiInfo info) {
            if (info.getLocation() != null) {
                this.latitude = info.getLocation().latitude;
                this.longitude = info.getLocation().longitude;
            }
            this.name = info.getName();
            this.address = info.getAddress();
            this.phone = info.phoneNum;
            this.UID = info.uid;
            this.province = info.province;
            this.city = info.city;
            this.area = info.area;
            this.streetID = info.street_id;
            this.tag = info.tag;
            // The numeric distance is converted to its string form, so a distance of 120 is sent
            // as "120".
            this.distance = String.valueOf(info.distance);
            this.direction = info.direction;
            this.zipCode = info.postCode;
        }
    }
}
