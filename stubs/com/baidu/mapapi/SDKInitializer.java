// Stand-in for the Baidu map SDK's SDKInitializer: only keeps the app context the search stand-ins use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** Context for android.location.Geocoder in GeoCoder, set by initialize. */
    public static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
