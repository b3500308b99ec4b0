package com.vallario.plugins.baidu;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The app's wrapper over the Baidu location client: register listeners, then start to get fixes
 * (delivered on the main thread); stop ends them.
 */
public class LocationService {

    private final LocationClient mClient;

    public LocationService(Context context) {
        this.mClient = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        this.mClient.registerLocationListener(listener);
    }

    public void start() {
        this.mClient.start();
    }

    public void stop() {
        this.mClient.stop();
    }
}
