package com.renrerel.mobile.android.maulib.core;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.R;

import java.util.List;

/**
 * The service that runs the offline downloads of the {@link MauManager}'s download manager, in the foreground
 * with a progress notification.
 */
public class DemoDownloadService extends DownloadService {
    /**
     * A non-zero id runs the service in the foreground with this notification; 0 would mean no
     * foreground notification.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    public DemoDownloadService() {
        // The channel name comes from the ExoPlayer ui resources. A description id of 0 means the
        // channel has no description.
        super(FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                MauManager.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // This is the same manager MauManager hands out, so downloads added through it run in this
        // service.
        return MauManager.getInstance().getDownloadManager();
    }

    /**
     * @return null: downloads waiting for the network wait in the running service
     */
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // The progress notification is rebuilt from the current downloads at the default update
        // interval.
        return MauManager.getInstance().getDownloadNotificationHelper().buildProgressNotification(this,
                R.drawable.exo_notification_small_icon, null, null, downloads);
    }
}
