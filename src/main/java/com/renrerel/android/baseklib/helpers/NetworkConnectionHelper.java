package com.renrerel.android.baseklib.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionHelper {

    /**
     * The platform returns null when the device has no default network, so every caller checks the
     * result before use.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * @return true if the device is connected to any network
     */
    public static boolean getConnectivityStatusString(Context context) {
        // A network that is only available or still connecting counts as offline here; it must be
        // connected.
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * @return true if the device is connected through Wi-Fi
     */
    public static boolean getWIFIConnectivityStatus(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // Only the active network is tested, so a device using mobile data while Wi-Fi is in range
        // but not active returns false.
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return true if the device is connected through mobile data
     */
    public static boolean getMobileDataConnectivityStatus(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
