// Stand-in for the Baidu location SDK's LocationClient: fixes come from Android's LocationManager (the
// newest last-known location, then updates), their address from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::report;
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            // The first fix is the newest last-known location from any provider, enabled or not,
            // so it can be old; Baidu's client instead locates through its own service.
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            if (newest != null) {
                report(newest);
            }
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
    }

    /** Ends the updates; a fix still being looked up is not handed on. */
    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    /** Looks up the address off the main thread, then hands the fix to every listener on it. */
    private void report(final Location l) {
        new Thread(() -> {
            final BDLocation b = new BDLocation();
            b.latitude = l.getLatitude();
            b.longitude = l.getLongitude();
            b.direction = l.getBearing();
            // Only the GPS and network types are ever set here, plus the server-error type after a
            // failed lookup; Baidu's offline type never appears.
            b.locType = LocationManager.GPS_PROVIDER.equals(l.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            try {
                List<Address> found = new Geocoder(context).getFromLocation(b.latitude, b.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    b.addrStr = a.getAddressLine(0);
                    b.country = a.getCountryName();
                    b.countryCode = a.getCountryCode();
                    b.province = a.getAdminArea();
                    b.city = a.getLocality();
                    b.district = a.getSubLocality();
                    b.street = a.getThoroughfare();
                    b.streetNumber = a.getSubThoroughfare();
                }
            } catch (IOException e) {
                b.locType = BDLocation.TypeServerError;
            }
            main.post(() -> {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(b);
                }
            });
        }).start();
    }
}
