/*
 * Broadcast receiver that turns an analytics-push broadcast into a start of LAnalyticsService. The
 * heavy work then runs in the service rather than in onReceive.
 */
package com.renrerel.android.kapsule.view.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Reciever for Analytics Push.
 */
public class LAnalyticsPushReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String tUserSession =  intent.getStringExtra("userSession");
        final String tDomain = intent.getStringExtra("domain");

        // An explicit intent aimed at LAnalyticsService, carrying the broadcast's domain extra.
        Intent serviceIntent = new Intent(context, LAnalyticsService.class);
        serviceIntent.setAction(Intent.ACTION_MAIN);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        serviceIntent.putExtra("domain", tDomain);
        context.startService(serviceIntent);

    }
}
