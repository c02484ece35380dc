/*
 * Declares the facade through which app code reaches the library: the MAU session, configuration
 * and debug flag, the application context, and the login, settings, channel, kapsule list, search,
 * video-to-kapsule, storage and notification managers. A second group supplies ExoPlayer plumbing:
 * a cache data source factory, a data source factory built from a user agent, and a renderers
 * factory. For offline playback it also provides a DownloadManager with its notification helper
 * and a DownloadTracker built from a context and a policy string. The interface fixes only these
 * types, leaving creation and lifetime to implementations.
 */
package com.renrerel.mobile.android.maulib.api.interfaces;

import android.content.Context;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.interfaces.IKPointLoginManager;
import com.renrerel.android.baseklib.interfaces.IKPointSettingsManager;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.channel.interfaces.IChannelManager;
import com.renrerel.android.kapsule.create.interfaces.IVideoToKapsuleManager;
import com.renrerel.android.kapsule.list.core.KPointSearchManager;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.view.core.SearchInKapsuleManager;
import com.renrerel.android.notification.interfaces.IKPointNotificationManager;
import com.renrerel.mobile.android.maulib.core.DownloadTracker;

public interface IMauManager {
    IMauSession getMauSession();

    void initMauManager();

    IKPointLoginManager getKPointLoginMgr();

    IKPointSettingsManager getKPointSettingsMgr();

    IChannelManager getChannelManager();

    IKapsuleListManager getKapsuleListMgr();

    KPointSearchManager getKPointSearchManager();

    SearchInKapsuleManager getSearchInKapsuleManager();

    IVideoToKapsuleManager getV2KManager();

    KPointConfig getKPointConfig();

    Boolean isDebug();

    IKPointStorageManager getStorageManager();

    Context getApplicationContext();

    void cancelAllRequestsAndCleanupCache(boolean resetCache);

    IKPointNotificationManager getKPointNotificationManager();

    CacheDataSource.Factory getDownloaderConstructorHelper();

    DataSource.Factory buildDataSourceFactory(String userAgent);

    RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders);

    DownloadManager getDownloadManager();

    DownloadNotificationHelper getDownloadNotificationHelper();

    DownloadTracker getDownloadTracker(Context context, String policy);

    void setDownloadManagerToNull();
}
