// Stand-in for the Baidu search SDK's PoiInfo: one place near a reverse-geocoded point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    public String uid;
    public LatLng location;
}
