/*
 * Static helpers that post status notifications for offline kapsule downloads, expiring kapsules
 * and video uploads. Each sender asks NotificationUtil to build a NotificationObject for one
 * event, creates a new CreateNotificationHelper from the given context, a null second argument and
 * the config, and calls createNotifications with a flag. The kapsule-based senders stop early when
 * the kapsule is null. The start-download and start-upload senders return their helper so the
 * caller can keep it; the others discard it.
 */
package com.renrerel.mauui.util;

import android.content.Context;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.NotificationObject;
import com.renrerel.android.notification.util.NotificationUtil;
import com.renrerel.mauui.services.gcm.CreateNotificationHelper;
import com.renrerel.mobile.android.maulib.core.MauManager;

public class MauuiUtils {

    /**
     * Resolves the string through the application context held by the MauManager singleton instead
     * of a caller's context, so it only works once MauManager already holds that context.
     */
    public static String getString(int resourceId) {
        Context context = MauManager.getInstance().getApplicationContext();
        return context.getString(resourceId);
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Does nothing when kapsule is null. Passes false to createNotifications, as the
     * start-download and start-upload senders do, while the available, expiring, uploaded and
     * paused senders pass true.
     */
    public static void sendCancelledDownloadNotification(Context context, Kapsule kapsule, KPointConfig kPointConfig) {
        if (kapsule == null) {
            return;
        }
        NotificationObject notificationObject = NotificationUtil.createOfflineDownloadCancelledNotification(kapsule, kPointConfig);
        new CreateNotificationHelper(context, null, kPointConfig).createNotifications(notificationObject, false);
    }

    /**
     * fileSize is handed on as text to the available-notification builder without any format check
     * here.
     */
    public static void sendDownloadNotification(Context context, Kapsule kapsule, KPointConfig kPointConfig, String fileSize) {

        if (kapsule == null) {
            return;
        }
        NotificationObject notificationObject = NotificationUtil.createOfflineKapsuleAvailableNotification(kapsule, fileSize, kPointConfig);
        new CreateNotificationHelper(context, null, kPointConfig).createNotifications(notificationObject, true);
    }

    public static void sendExpiringKapsuleNotification(Context context, Kapsule kapsule, KPointConfig kPointConfig) {
        if (kapsule == null) {
            return;
        }
        NotificationObject notificationObject = NotificationUtil.createExpiringKapsuleNotification(kapsule, kPointConfig);
        new CreateNotificationHelper(context, null, kPointConfig).createNotifications(notificationObject, true);
    }

    /**
     * Returns null when kapsule is null, so callers must check the result before using it.
     * Otherwise returns the same helper that posted the notification.
     */
    public static CreateNotificationHelper sendStartDownloadNotification(Context context, Kapsule kapsule, KPointConfig kPointConfig) {

        if (kapsule == null) {
            return null;
        }
        NotificationObject notificationObject = NotificationUtil.createStartOfflineDownloadNotification(kapsule, kPointConfig);
        CreateNotificationHelper createNotificationHelper = new CreateNotificationHelper(context, null, kPointConfig);
        createNotificationHelper.createNotifications(notificationObject, false);
        return createNotificationHelper;
    }

    /**
     * Has no null guard; title goes straight to the builder, and the posting helper is returned.
     */
    public static CreateNotificationHelper sendUploadNotification(Context context, KPointConfig kPointConfig, String title) {
        NotificationObject notificationObject = NotificationUtil.createStartUploadNotification(title, kPointConfig);
        CreateNotificationHelper createNotificationHelper = new CreateNotificationHelper(context, null, kPointConfig);
        createNotificationHelper.createNotifications(notificationObject, false);
        return createNotificationHelper;
    }

    /**
     * Builds a fresh helper on each call and keeps no reference to it.
     */
    public static void sendUploadedNotification(Context context, String subText, KPointConfig kPointConfig, String description) {
        NotificationObject notificationObject = NotificationUtil.createVideoUploadedNotification(subText, description, kPointConfig);
        new CreateNotificationHelper(context, null, kPointConfig).createNotifications(notificationObject, true);
    }

    /**
     * Builds the paused notification from subText and the config, then posts it with true through
     * a new helper.
     */
    public static void sendUploadPauseNotification(Context context, String subText, KPointConfig kPointConfig, String description) {
        NotificationObject notificationObject = NotificationUtil.createVideoUploadPausedNotification(subText, "", kPointConfig);
        new CreateNotificationHelper(context, null, kPointConfig).createNotifications(notificationObject, true);
    }
}
