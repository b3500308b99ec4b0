/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. When
 * the service or an active network is missing, both checks return false.
 */
package com.vallario.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为WiFi连接
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Checks only the network type, not whether it is connected; isNetworkAvailable is the
        // check for a live connection.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
