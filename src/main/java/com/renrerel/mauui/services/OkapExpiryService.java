package com.renrerel.mauui.services;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointIntentService;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.mauui.util.MauuiUtils;

import java.util.List;

/**
 * OkapExpiryService - Process Expiry increment of not viewed content
 * - increment the expiry counter of okap by 1 for each elapsed 24hrs
 * - notify user when expiry is more than 75%
 * - check if the okap expired and raise the expiry event
 */
public class OkapExpiryService extends KPointIntentService {

    private static final String TAG = OkapExpiryService.class.getName();

    /**
     * Constructor.
     */
    public OkapExpiryService() {
        super("OkapExpiryService");
    }

    /**
     * Constructor with a worker thread name.
     *
     * @param name worker thread name
     */
    public OkapExpiryService(String name) {
        super(name);
    }


    /**
     * onHandleIntent.
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        KPointConfig kpointConfig = null;
        //get config data from the intent
        if (intent.hasExtra("kpointConfig")) {
            kpointConfig = intent.getParcelableExtra("kpointConfig");
        }

        if (kpointConfig == null) {
            Log.w(TAG, "OkapExpiryService: No kpoint config found");
            // With no config in the intent, a default config is used so the run still goes ahead.
            kpointConfig = new KPointConfig();
        }

        // update or set the application context
        kpointConfig.setApplicationContext(this);

        try {

            KPointSettingsManager kPointSettingsMgr = KPointSettingsManager.getInstance(kpointConfig);
            //load all application level configuration/ preferances.
            kPointSettingsMgr.loadUserDefaultsFromSharedPrefs(false);

            // update user information
            if (kpointConfig.getKPointDomain() == null) {
                if (kpointConfig.getUser().getDomain() == null) {
                    // The config has neither a domain nor a user domain, so both the user and the
                    // domain come from the stored settings.
                    kpointConfig.setUser(kPointSettingsMgr.getUser());
                    kpointConfig.setKPointDomain(kPointSettingsMgr.getUser().getDomain());
                } else {
                    kpointConfig.setKPointDomain(kpointConfig.getUser().getDomain());
                }
            }


        } catch (KPointApiException e) {
            // A settings failure is only logged, and the provider is still read with the config as
            // it stands.
            Log.e(TAG, "OkapExpiryService:onHandleIntent - " + e.getLocalizedMessage());
        }


        List<KPointContent> kapsules = CPHelper.readAllKapsulesFromProvider(kpointConfig);

        if (kapsules == null || kapsules.size() == 0) {
            // An empty or missing kapsule list leaves nothing to update.
            return;
        }
        try {
            for (int i = 0; i < kapsules.size() && i < kapsules.size(); i++) {
                // This cast sits outside the per-kapsule try. A non-Kapsule entry reaches the
                // outer catch and ends processing of every remaining entry.
                Kapsule kapsule = (Kapsule) kapsules.get(i);
                long expiryCounter;
                long _currentTime = kpointConfig.getTimeInMS();
                long _updateTime;
                try {
                    //get Expiry count from CP and based on that calculate the new expiry
                    expiryCounter = kapsule.getExpiry_counter();
                    _updateTime = kapsule.getExpiry_update_ts();
                    long diff = _currentTime - _updateTime;// difference is in milliseconds
                    
                    Log.d(TAG, "Expiry counter of kapsule :" + kapsule.getDisplayname() + " is : " + expiryCounter);


                    //increment the expiry counter based on the time difference between last expiry updated time
                    //If the difference is comming to 24 hrs, then increment the expiry counter
                    if (diff >= 86400000L) {
                        // The counter grows by whole elapsed days and any remainder under 24 hours
                        // is dropped. For example, 180,000,000 ms (50 hours) adds 2. The timestamp
                        // then resets to now, so the leftover 2 hours are not carried into the
                        // next run.
                        long newExpiry = (int) (expiryCounter + (diff / 86400000L));
                        expiryCounter = newExpiry;
                        _updateTime = kpointConfig.getTimeInMS();
                    }

                    Log.d(TAG, "New expiry value of kapsule :" + kapsule.getDisplayname() + " is : " + expiryCounter);

                    //Update the content provider.
                    ContentValues contentValues = new ContentValues();


                    //if content has already sent a notification about upcoming expiry, then dont process
                    if (!kapsule.isUpcomingExpiryNotificationShown()) {
                        //check if expiry is 75% then set kapsule expiry about to expire
                        if (BaseKLibUtil.checkIfExpiryIsMoreThan75Percent(kapsule, kpointConfig)) {
                            // This notification goes out at most once per kapsule. The flag is
                            // also written to the provider, so later runs skip the percentage
                            // check.
                            MauuiUtils.sendExpiringKapsuleNotification(this, kapsule, kpointConfig);
                            kapsule.setIsUpcomingExpiryNotificationShown(true);
                            contentValues.put("upcoming_expiry_notified", true);
                        }
                    }

                    kapsule.setExpiry_counter((int) expiryCounter);
                    contentValues.put("expiry_counter", expiryCounter);

                    kapsule.setExpiry_update_ts(_updateTime);
                    contentValues.put("expiry_update_ts", _updateTime);

                    // The counter and the timestamp are written on every run. The notified flag is
                    // written only in the run that sends the notification.
                    CPHelper.updateKapsuleProvider(kapsule.getKapsule_id(), contentValues, kpointConfig);

                    //Check if the kapsule expired
                    if (BaseKLibUtil.checkIfExpired(kapsule, kpointConfig)) {
                        //notify the settings manager about the expiry
                        KPointSettingsManager kPointSettingsMgr = KPointSettingsManager.getInstance(kpointConfig);
                        // The expiry check runs after the new counter is set on the kapsule, so it
                        // tests the updated value.
                        kPointSettingsMgr.onOkapExpiryEvent();
                    }
                } catch (Exception e) {
                    // A failure on one kapsule is logged and the loop moves on to the next one.
                    Log.e(TAG, "Expiry service : failed to increment the interval", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onHandleIntent: failed", e);
        }
    }

}
