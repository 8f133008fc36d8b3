// Stand-in for the Baidu search SDK's PoiCitySearchOption: keyword, city and page.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String keyword, city;
    boolean cityLimit = true;
    int pageNum, pageCapacity = 10;

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    /**
     * Ignored: results stay in the city even when false, unlike the SDK.
     */
    public PoiCitySearchOption cityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}
