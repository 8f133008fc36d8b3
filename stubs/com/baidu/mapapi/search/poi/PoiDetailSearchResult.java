// Stand-in for the Baidu search SDK's PoiDetailSearchResult (a search kind the stand-in never runs).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
