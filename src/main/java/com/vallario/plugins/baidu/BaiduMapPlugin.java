/*
 * Exposes device location, nearby points of interest and a map-snapshot share to Cordova
 * JavaScript. pluginInitialize starts a location service. Its listener stores each fix and
 * requests a reverse geocode, and the geocoder listener stores the latest result. execute answers
 * getLocation and getLocationDistrict from the stored fix, and getNearList from the stored points
 * of interest, immediately and without waiting for a new fix. getLocationShare opens
 * BaiduMapActivity for a result and keeps the callback, which onActivityResult completes with the
 * saved image path or an error.
 */
package com.vallario.plugins.baidu;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapPlugin extends CordovaPlugin {

    private static final String TAG = BaiduMapPlugin.class.getSimpleName();
    private GeoCoderHelper mGeoCoderHelper;
    private LocationService mLocationService;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Initialises the SDK with the application context before the GeoCoder and location
        // service are created below.
        SDKInitializer.initialize(this.cordova.getActivity().getApplicationContext());
        // The null checks stop a repeated pluginInitialize from creating a second geocoder or
        // registering the listener twice, while start() still runs each time.
        if (this.mGeoCoderHelper == null) {
            this.mGeoCoderHelper = new GeoCoderHelper();
            this.mGeoCoderHelper.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    BaiduMapPlugin.this.mReverseGeoCodeResult = reverseGeoCodeResult;
                }
            });
        }
        if (this.mLocationService == null) {
            this.mLocationService = new LocationService(
                    this.cordova.getActivity().getApplicationContext());
            this.mLocationService.registerListener(this.mListener);
        }
        this.mLocationService.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and releases the geocoder, after which no more reverse-geocode
        // results arrive.
        this.mLocationService.stop();
        this.mGeoCoderHelper.destroy();
    }

    /**
     * Holds the callback of the pending getLocationShare request until onActivityResult; a second
     * share request replaces the first one's callback.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        Log.d(TAG, "action ---> " + action);
        boolean result = true;
        // Both action names return the same payload. Matching ignores case, so "GETLOCATION" also
        // matches.
        if (getLocation.equalsIgnoreCase(action) || getLocationDistrict.equalsIgnoreCase(action)) {
            JSONObject obj = new JSONObject();
            // With no fix yet, or a failed fix (any type but GPS, network or offline), the caller
            // receives success with an empty object, not an error.
            int locType = this.mLocation == null ? 0 : this.mLocation.getLocType();
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                    || locType == BDLocation.TypeOffLineLocation) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("lat", this.mLocation.getLatitude());
                locationJson.put("lng", this.mLocation.getLongitude());
                JSONObject addressComponent = new JSONObject();
                // adcode and distance are sent as empty strings so the JSON always has the same
                // keys, even though BDLocation does not supply them here.
                addressComponent.put("adcode", "");
                addressComponent.put("city", this.mLocation.getCity());
                addressComponent.put("country", this.mLocation.getCountry());
                addressComponent.put("country_code", this.mLocation.getCountryCode());
                addressComponent.put("direction", this.mLocation.getDirection());
                addressComponent.put("distance", "");
                addressComponent.put("district", this.mLocation.getDistrict());
                addressComponent.put("province", this.mLocation.getProvince());
                addressComponent.put("street", this.mLocation.getStreet());
                addressComponent.put("street_number", this.mLocation.getStreetNumber());
                obj.put("formatted_address", this.mLocation.getAddrStr());
                obj.put("location", locationJson);
                obj.put("addressComponent", addressComponent);
            }
            callbackContext.success(obj);
        } else if (getNearList.equalsIgnoreCase(action)) {
            JSONArray arr = new JSONArray();
            // The point-of-interest list comes from the most recent reverse geocode. Before the
            // first result arrives, the caller gets an empty array.
            if (this.mReverseGeoCodeResult != null) {
                List<PoiInfo> poiList = this.mReverseGeoCodeResult.getPoiList();
                if (poiList != null) {
                    for (PoiInfo info : poiList) {
                        JSONObject locationJson = new JSONObject();
                        locationJson.put("lat", info.location.latitude);
                        locationJson.put("lng", info.location.longitude);
                        JSONObject obj = new JSONObject();
                        obj.put("location", locationJson);
                        obj.put("name", info.name);
                        obj.put("addr", info.address);
                        // Fields that PoiInfo does not supply here are filled with empty strings
                        // so each entry has the same keys.
                        obj.put("cp", "");
                        obj.put("direction", "");
                        obj.put("distance", "");
                        obj.put("poiType", "");
                        obj.put("tag", "");
                        obj.put("tel", info.phoneNum);
                        obj.put("uid", info.uid);
                        obj.put("zip", "");
                        arr.put(obj);
                    }
                }
            }
            callbackContext.success(arr);
        } else if (getLocationShare.equalsIgnoreCase(action)) {
            this.mCallbackContext = callbackContext;
            Intent intent = new Intent(this.cordova.getActivity(), BaiduMapActivity.class);
            // Cordova sends the result for REQUEST_CODE back to this plugin's onActivityResult;
            // the caller's callback stays pending until then.
            this.cordova.startActivityForResult(this, intent, REQUEST_CODE);
        } else {
            // Returning false tells Cordova the action is not handled by this plugin.
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores results for other request codes. A missing intent, a missing filePath extra or
        // an empty path all end in the same error callback.
        if (requestCode == this.REQUEST_CODE) {
            if (intent != null && intent.hasExtra("filePath")) {
                String imageFile = intent.getStringExtra("filePath");
                if (!TextUtils.isEmpty(imageFile)) {
                    this.mCallbackContext.success(imageFile);
                } else {
                    this.mCallbackContext.error("定位截图失败");
                }
            } else {
                this.mCallbackContext.error("定位截图失败");
            }
        }
    }

    private BDLocation mLocation;
    private ReverseGeoCodeResult mReverseGeoCodeResult;
    private final int REQUEST_CODE = 0xff;
    /**
     * Each fix replaces the stored one and starts a reverse geocode for it. getNearList therefore
     * reflects the last completed lookup, which can lag behind the latest fix.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            BaiduMapPlugin.this.mLocation = location;
            BaiduMapPlugin.this.mGeoCoderHelper.reverseGeoCode(
                    BaiduMapPlugin.this.mLocation.getLatitude(),
                    BaiduMapPlugin.this.mLocation.getLongitude()
            );
        }
    };

    /**
     * Action names received from JavaScript, compared case-insensitively in execute.
     */
    private static final String getLocation = "getLocation";
    private static final String getLocationDistrict = "getLocationDistrict";
    private static final String getNearList = "getNearList";
    private static final String getLocationShare = "getLocationShare";
}
