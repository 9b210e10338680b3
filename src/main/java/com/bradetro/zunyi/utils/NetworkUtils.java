/*
 * Reports whether the device has a connected mobile or Wi-Fi network, asking the system
 * connectivity service again on each call.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static ConnectivityManager manager;

    public static boolean isConnectivity(Context context) {
        // Starts as true, so a null context is reported as connected.
        boolean isConnected = true;
        if (context != null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNet = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNet = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The result is false only when each of mobile and Wi-Fi is either missing (null) or
            // not connected; any one connected network gives true.
            isConnected = (mobileNet == null || !mobileNet.isConnected()) && (wifiNet == null || !wifiNet.isConnected()) ? false : true;

        }

        return isConnected;
    }

}
