/*
 * Wraps one GeoCoder created in the constructor. reverseGeoCode and geocode only submit requests;
 * results arrive through the listener passed to setOnGetGeoCodeResultListener, so set it before
 * sending a request. Each returns the SDK call's boolean unchanged.
 */
package com.vallario.plugins.baidu;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * 地理编码相关
 */
public class GeoCoderHelper {

    /**
     * 经纬度转地址
     */
    public boolean reverseGeoCode(double lat, double lng) {
        return this.mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
    }

    /**
     * 地址转经纬度
     */
    public boolean geocode(String city, String address) {
        return this.mSearch.geocode(new GeoCodeOption().city(city).address(address));
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Assigned in the constructor, so it is never null while the helper is in use; it is only
     * invalid after destroy.
     */
    private GeoCoder mSearch = null;

    /**
     * 释放，之后不再回调
     */
    public void destroy() {
        this.mSearch.destroy();
    }

    /**
     * 创建
     */
    public GeoCoderHelper() {
        this.mSearch = GeoCoder.newInstance();
    }
}
