/*
 * Background service that posts stored analytics for a domain when the network is up, then deletes
 * each file the server accepted. Every intent rebuilds the config and settings manager from its
 * extras through init, then hands the upload to KPointAnalyticsManager. This service is the sync
 * listener, so the per-path success and failure callbacks come back to it.
 */
package com.renrerel.android.kapsule.view.local;

import android.content.Intent;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointAnalyticsManager;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointIntentService;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.listeners.IAnalyticsSyncListener;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.mobile.android.maulib.core.MauManager;

/**
 * local Service for Post Analytics to Server.
 */
public class LAnalyticsService extends KPointIntentService implements IAnalyticsSyncListener {

    /**
     * Logging tag; the name passed to the superclass constructor is a separate service name.
     */
    private static final String TAG =  LAnalyticsService.class.getName();
    private String userSession;
    private String domain;

    /*KPoint SDK*/
    private KPointConfig config;

    /*KPoint SettingsManager*/
    private KPointSettingsManager kPointSettingsMgr;
    /**
     * Supplies the worker name that KPointIntentService requires.
     */
    public LAnalyticsService() {
        super("OfflineAnalyticsService");
    }

    /**
     * Initialize Config and Settings manager.
     * @param intent
     */
    private void init(Intent intent){

        // Runs on each intent, so fields always reflect the latest request; a missing extra leaves
        // the field null.
        this.userSession = intent.getStringExtra("userSession");
        this.domain = intent.getStringExtra("domain");

        //Create KPoint Config Object
        KPointConfig tConfig = new KPointConfig();
        tConfig.setKPointDomain(domain);
        // The config gets a blank User and borrows only the HTTP mode from MauManager's shared
        // config. This means MauManager must already hold a config before the service runs.
        tConfig.setUser(new User());
        tConfig.setKPointDomain(domain);
        tConfig.setHttpMode(MauManager.getInstance().getKPointConfig().getHttpMode());
        tConfig.setApplicationContext(this);
        // Stored in a field because the sync callbacks need the same config to reach storage.
        this.config = tConfig;

        //Create KPoint Settings manager Object
        kPointSettingsMgr = KPointSettingsManager.getInstance(config);
    }


    /**
     * Implementation of Analytics Post Callbacks.
     */

    @Override
    public void onAnalyticsSyncSuccess(String path) {
        // Called with the path of an analytics file that was posted. It is deleted so the next run
        // does not send it again.
        Log.i(TAG, "onAnalyticsSyncSuccess : " + path);
        try {
            KPointStorageManager.getInstance(config).deleteFile(path);
        } catch (KPointApiException e) {
            // A delete failure is only logged, so the file stays and will be posted again on a
            // later run.
            Log.e(TAG, "onAnalyticsSyncSuccess:" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onAnalyticsSyncFailure(String error) {
        // Nothing is deleted on failure, so the stored data remains for the next attempt.
        Log.e(TAG, "onAnalyticsSyncFailure: " + error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overrided methods for KPoint Intent Service
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "LAnalyticsService:onHandleIntent#called");
        // init must run first, since the network check below uses the settings manager it creates.
        init(intent);
        if (kPointSettingsMgr.getNetworkState()){
            Log.i(TAG, "LAnalyticsService:onHandleIntent# Network is present");
            // Delegate method to KPOint Analytics Manager
            KPointAnalyticsManager.getInstance().postAnalytics(this, config, false);

        } else {
            Log.i(TAG, "LAnalyticsService:onHandleIntent# Network is not present: stopping service.");
            // Without network nothing is posted, and the stored analytics wait for a later intent.
            stopSelf();
        }
    }

}
