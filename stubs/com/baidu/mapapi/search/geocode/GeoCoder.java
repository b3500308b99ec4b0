// Stand-in for the Baidu search SDK's GeoCoder: looks up with android.location.Geocoder (context from
// SDKInitializer) on a background thread and reports on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** After this no result is handed on. */
    public void destroy() {
        listener = null;
    }

    /** Each address near the point becomes a PoiInfo; a failed lookup gives an empty list. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        new Thread(() -> {
            List<PoiInfo> pois = new ArrayList<>();
            try {
                List<Address> found = new Geocoder(SDKInitializer.context).getFromLocation(p.latitude, p.longitude, 10);
                if (found != null) {
                    for (Address a : found) {
                        PoiInfo poi = new PoiInfo();
                        poi.name = a.getFeatureName();
                        poi.address = a.getAddressLine(0);
                        poi.phoneNum = a.getPhone();
                        poi.location = toLatLng(a, p);
                        poi.uid = poi.location.latitude + "," + poi.location.longitude;
                        pois.add(poi);
                    }
                }
            } catch (IOException e) {
                // No lookup service: no places.
            }
            final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
            main.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }).start();
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        final String name = option.city + option.address;
        new Thread(() -> {
            LatLng location = null;
            try {
                List<Address> found = new Geocoder(SDKInitializer.context).getFromLocationName(name, 1);
                if (found != null && !found.isEmpty()) {
                    location = toLatLng(found.get(0), null);
                }
            } catch (IOException e) {
                // No lookup service: not found.
            }
            final GeoCodeResult result = new GeoCodeResult(location);
            main.post(() -> listener.onGetGeoCodeResult(result));
        }).start();
        return true;
    }

    /** The address's own point; an address without one stands at the point looked up. */
    private static LatLng toLatLng(Address a, LatLng fallback) {
        return a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : fallback;
    }
}
