// Stand-in for the Baidu map SDK's MapPoi: a point of interest printed on the base map (the stand-in
// map draws none, so none is ever clicked).
package com.baidu.mapapi.map;

public class MapPoi {
}
