/*
 * Downloads one kapsule per start command through the KapsuleDownloadManager singleton and
 * reflects start, progress, success, failure and cancellation in notifications, acting as the
 * manager's listener. Each onStartCommand runs init, which builds the kapsule from extras, points
 * the manager's config at the requested domain and refreshes the stored network state. It then
 * stops when offline or hands the kapsule to the manager. The fields kapsule, helper, accessToken
 * and downloadSuccess belong to the whole service and are overwritten by each start. handler is
 * only set at the end of init, so callbacks and onDestroy use it as an "initialised" check.
 * onDestroy reports a failure to the manager when no success was recorded.
 */
package com.renrerel.mauui.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.mauui.services.gcm.CreateNotificationHelper;
import com.renrerel.mauui.util.MauuiUtils;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.io.Serializable;

public class DownloadIntentService extends Service implements IKapsuleDownloadListener  {

    private static final String TAG = DownloadIntentService.class.getName();

    private boolean isNewRequest = true;
    private String shareText = null;
    private String userSession;
    private String domain;
    private KapsuleDownloadManager dwnldMgr;
    private Handler handler;
    private IMauManager mauMgr = MauManager.getInstance();
    private Bitmap bitmap = null;
    private Kapsule kapsule = null;
    private CreateNotificationHelper helper;
    private KPointConfig config;
    private String accessToken;
    private KPointSettingsManager kPointSettingsMgr;
    /**
     * While true, progress updates are suppressed and a cancellation deletes the local copy and
     * posts a cancelled notice.
     */
    private boolean showcancelledNotitfcation = false;
    /**
     * Reset before each download, set on success, and read by onDestroy to decide whether to
     * report a failure.
     */
    private boolean downloadSuccess = false;

    /**
     * Storage errors are only logged, so the cancel path carries on to send its notification.
     */
    private void deleteKapsule(Kapsule kapsule) {
        IKPointStorageManager kPointStorageManager = mauMgr.getStorageManager();
        try {
            kPointStorageManager.deleteKapsule(kapsule);
        } catch (KPointApiException e) {
            Log.e(TAG, "Can not delete kapsule " + kapsule);
        }
    }

    private void init(Intent intent) {
        userSession = intent.getStringExtra("userSession");
        domain = intent.getStringExtra("domain");
        // Either a kapsule id or a serialized tile is required. The early return skips the config,
        // manager and handler setup below.
        if (!intent.hasExtra("kapsule_id") && !intent.hasExtra("KAPSULE_TILE_KEY")) {
            Log.e(TAG, "DownloadIntentService#init(): kapsule id/tile not present. Cannot download");
            return;
        }
        if (intent.hasExtra("kapsule_id")) {
            String kapsuleId = intent.getStringExtra("kapsule_id");
            kapsule = new Kapsule().withKapsule_id(kapsuleId);
            String name = intent.getStringExtra("kapsuleName");
            if (null != name) {
                kapsule.setDisplayname(name);
            }
        }

        // Checked after the id branch so a tile wins: an intent carrying both "kapsule_id" and a
        // tile downloads the tile object.
        if (intent.hasExtra("KAPSULE_TILE_KEY")) {
            Serializable localObj = intent.getSerializableExtra("KAPSULE_TILE_KEY");
            kapsule = (Kapsule) localObj;
        }

        shareText = null;
        if (intent.hasExtra("shareText")) {
            shareText = intent.getStringExtra("shareText");
        }

        // Applied last, so a supplied name overrides the tile's own display name too.
        if (intent.hasExtra("kapsuleName")) {
            String name = intent.getStringExtra("kapsuleName");
            kapsule.setDisplayname(name);
        }


        // Defaults to true; queued entries restarted by DownloadService pass false.
        isNewRequest = intent.getBooleanExtra("newRequest", true);

        // Reuses the configured user when there is one, otherwise starts from an empty User;
        // either way it gets the requested domain.
        User user = new User();
        if (null != mauMgr.getKPointConfig() && null != mauMgr.getKPointConfig().getUser()) {
            user = mauMgr.getKPointConfig().getUser();
        }
        user.setDomain(domain);
        config = mauMgr.getKPointConfig();
        config.setUser(user);
        config.setKPointDomain(domain);
        config.setApplicationContext(this);
        kPointSettingsMgr = KPointSettingsManager.getInstance(config);
        dwnldMgr = KapsuleDownloadManager.getInstance(config);
        // Despite the method name this yields a boolean. It is stored so onStartCommand can read
        // it back through getNetworkState.
        boolean connectivityStatus = NetworkConnectionHelper.getConnectivityStatusString(this);
        kPointSettingsMgr.updateNetworkState(connectivityStatus);
        // Set last, so a non-null handler means init got past the kapsule check.
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "DownloadIntentService is destroying, instance = " + this);
        super.onDestroy();

        try {

            // A null handler means init never completed, so there is no manager or kapsule to
            // report against.
            if (handler == null)
                return;

            try {
                if (helper != null) {
                    helper.cancelProgressNotification();
                }
            } catch (Exception e) {
                Log.e(TAG, "onDestroy downloadIntentService: ", e);
            } finally {

            }
            // Any stop before a success, including onTaskRemoved, is reported as DM_ERROR with a
            // notification for the kapsule from the latest start.
            if (!downloadSuccess)
                dwnldMgr.onKapsuleDownloadFailed(KPointErrorCode.DM_ERROR, kapsule, false, true);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy of downloadintentservice: ", e);
        }
    }

    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {
        Log.i(TAG, "onKapsuleDownloadCancelled: for " + kapsule);
        if (handler == null)
            return;

        try {
            if (helper != null) {
                helper.cancelProgressNotification();
            }
        } catch (Exception e) {
            Log.e(TAG, "onKapsuleDownloadFailed: ", e);
        } finally {
            // Acts on this.kapsule, the one from the latest start, not the callback's argument.
            if (showcancelledNotitfcation) {
                deleteKapsule(this.kapsule);
                MauuiUtils.sendCancelledDownloadNotification(this, this.kapsule, config);
            }
        }
    }

    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode errorCode, Kapsule kapsule, boolean shouldCancel, boolean showNotification) {
        // shouldCancel is dropped; only the code, description and notification choice are passed
        // on.
        onKapsuleDownloadFailed(errorCode.getCode(), errorCode.getDescription(), kapsule, showNotification);
    }

    @Override
    public void onKapsuleDownloadProgress(Kapsule kapsule, int percentCompletion) {
        if (helper != null && !showcancelledNotitfcation) {
            helper.updateKapsuleDownloadProgressInNotification(kapsule, percentCompletion);
        }
    }

    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {
        Log.i(TAG, "Download started for video - " + kapsule);
        // The helper is created for this.kapsule and later progress, success and failure callbacks
        // go through it.
        helper = MauuiUtils.sendStartDownloadNotification(this, this.kapsule, config);
    }


    @Override
    public void onKapsuleDownloadSuccess(String kapsuleId, Kapsule kapsule) {
        Log.i(TAG, "onKapsuleDownloadSuccess for " + kapsule);

        if (handler == null)
            return;

        try {
            // Set before the notification calls so a failure in them still keeps onDestroy from
            // reporting a download failure.
            downloadSuccess = true;
            if (helper != null) {
                helper.cancelProgressNotification();
            }
            MauuiUtils.sendDownloadNotification(this, kapsule, config, shareText);
        } catch (Exception e) {
            Log.e(TAG, "onKapsuleDownloadSuccess: ", e);
        } finally {
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "DownloadIntentService:onStart#called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "DownloadIntentService:onStartCommand# instance = " + this);
        // Requires a non-null intent. Everything below depends on the fields init sets.
        init(intent);

        Boolean hasNetwork = kPointSettingsMgr.getNetworkState();
        if (hasNetwork == false) {
            Log.i(TAG, "DownloadIntentService:onStartCommand# Network is not present: stopping service.");
            stopSelf();
            // Not sticky, so the system does not recreate the service after it is killed.
            return Service.START_NOT_STICKY;
        } else {
            Log.v(TAG, "DownloadIntentService:onStartCommand# Network is present");
        }


        try {

            // Download this new requested kapsule...
            String title = kapsule.getDisplayname();
            // A kapsule without a name gets an empty title.
            if (null == title) {
                title = "";
            }
            kapsule.setDisplayname(title);

            // When this start carries no token, the token from an earlier start is kept.
            if (null != intent && null != intent.getStringExtra("accessToken")) {
                accessToken = intent.getStringExtra("accessToken");
            }

            downloadSuccess = false;
            dwnldMgr.downloadKapsule(kapsule, bitmap, this, isNewRequest, accessToken);

        } catch (Exception e) {
            Log.e(TAG, "DownloadIntentService:onStartCommand: failed with error,  ", e);
            // Non-API exceptions keep -1, which matches neither queue code, so a failure
            // notification is shown. OKAP_DOWNLOAD_IN_QUEUE or OKAP_DOWNLOAD_IN_PROGRESS means the
            // kapsule is already handled, so no notice is shown.
            int errorCode = -1;
            KPointErrorCode errorCodeObj = KPointErrorCode.DM_ERROR;
            if (e instanceof KPointApiException) {
                KPointApiException kex = (KPointApiException) e;
                errorCodeObj = kex.getErrorCode();
                errorCode = errorCodeObj.getCode();
            }
            boolean showNotification = true;
            if (errorCode == KPointErrorCode.OKAP_DOWNLOAD_IN_QUEUE.getCode() ||
                    errorCode == KPointErrorCode.OKAP_DOWNLOAD_IN_PROGRESS.getCode()) {
                showNotification = false;
            }

            dwnldMgr.onKapsuleDownloadFailed(errorCodeObj, kapsule, false, showNotification);
            return Service.START_NOT_STICKY;
        }

        // helper is only non-null once onKapsuleDownloadStart has run, in this or an earlier
        // start; this shows the bar at 0%.
        if (helper != null) {
            helper.updateKapsuleDownloadProgressInNotification(kapsule, 0);
        }
        return Service.START_NOT_STICKY;

    }

    /**
     * Runs when the app's task is swiped away; it clears the progress bar and stops the service,
     * which then goes through onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "Download intent service has removed all tasks");
        if (helper != null) {
            helper.cancelProgressNotification();
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse response) {

    }

    @Override
    public void onKapsuleDownloadFailed(int errorCode, String errorDescription, Kapsule kapsule, boolean showNotification) {

        // Only the progress notification is cleared here; posting any failure notice is left to
        // the manager.
        Log.e(TAG, "onKapsuleDownloadFailed: " + errorDescription + ", for " + kapsule);

        if (handler == null)
            return;

        try {
            if (helper != null) {
                helper.cancelProgressNotification();
            }
        } catch (Exception e) {
            Log.e(TAG, "onKapsuleDownloadFailed: ", e);
        } finally {
        }
    }

}
