/*
 * On each connectivity broadcast, reads whether the device is connected, logs the result and
 * forwards that flag to the settings manager.
 */
package com.renrerel.android.baseklib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;

/**
 * Receives connectivity changes (registered in code for ConnectivityManager.CONNECTIVITY_ACTION) and passes the
 * network state to the settings manager.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    /** TAG **/
    private static final String TAG = NetworkChangedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkConnectionHelper.getConnectivityStatusString(context);
        Log.i(TAG, "onReceive: network connected: " + connected);

        // A new config is built on every broadcast, and it carries the application context rather
        // than the context passed to onReceive.
        KPointConfig config = new KPointConfig();
        config.setApplicationContext(context.getApplicationContext());
        KPointSettingsManager.getInstance(config).updateNetworkState(connected);
    }
}
