package com.renrerel.mobile.android.maulib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointLoginManager;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.interfaces.IKPointLoginManager;
import com.renrerel.android.baseklib.interfaces.IKPointSettingsManager;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.channel.core.ChannelManager;
import com.renrerel.android.channel.interfaces.IChannelManager;
import com.renrerel.android.kapsule.create.core.VideoToKapsuleManager;
import com.renrerel.android.kapsule.create.interfaces.IVideoToKapsuleManager;
import com.renrerel.android.kapsule.list.core.KPointSearchManager;
import com.renrerel.android.kapsule.list.core.KapsuleListManager;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.view.core.SearchInKapsuleManager;
import com.renrerel.android.notification.core.KPointNotificationManager;
import com.renrerel.android.notification.interfaces.IKPointNotificationManager;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauSession;
import com.renrerel.mobile.android.maulib.kapsule.list.local.LKapsuleListManager;
import com.renrerel.mobile.android.mau.R;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * MauManager holds the config of the app and hands out the session, the managers of the KPoint libraries and the
 * ExoPlayer objects of the offline downloads. Singleton; the application sets its context when it starts.
 */
public class MauManager implements IMauManager {
    /** TAG **/
    private static final String TAG = MauManager.class.getName();
    /** notification channel of the downloads **/
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    /** folder of the download cache, in the app's files **/
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /** The singleton instance. */
    private static MauManager _instance = null;

    private KPointConfig config;
    private IMauSession mauSession;
    private IKapsuleListManager kapsuleListMgr;
    private DatabaseProvider databaseProvider;
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private DownloadNotificationHelper downloadNotificationHelper;
    /** signed query ("?Policy=…") of each downloaded HLS, by the folder of its master playlist **/
    private final Map<String, String> hlsPolicies = new ConcurrentHashMap<>();

    /**
     * Private constructor, instances not allowed.
     */
    private MauManager() {
        // The application context is not set yet at this point, so nothing here touches it;
        // everything that needs it is built lazily later.
        config = new KPointConfig();
        mauSession = new MauSession(this);
        final LKapsuleListManager localListMgr = new LKapsuleListManager(this);
        // the downloaded kapsules come from the content provider, the other lists from the server
        kapsuleListMgr = new IKapsuleListManager() {
            @Override
            public void getKapsules(BaseKLibUtil.KapsuleListType listType, String url, long first, long max,
                                    IKapsuleListListener listener, String searchPattern, String skipCount) {
                if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
                    localListMgr.getKapsules(listType, url, first, max, listener, searchPattern, skipCount);
                } else {
                    KapsuleListManager.getInstance(config).getKapsules(listType, url, first, max, listener, searchPattern, skipCount);
                }
            }

            @Override
            public void getRelatedKapsules(Kapsule baseKapsule, long first, long max, IKapsuleListListener listener) {
                // Related kapsules always come from the server, including for downloaded kapsules.
                KapsuleListManager.getInstance(config).getRelatedKapsules(baseKapsule, first, max, listener);
            }
        };
    }

    /**
     * To get an instance of the class.
     *
     * @return Instance of the class or creates an instance if it doesn't exist.
     */
    public synchronized static MauManager getInstance() {
        // getInstance is synchronized so two threads calling it first still get a single instance.
        if (_instance != null)
            return _instance;

        _instance = new MauManager();

        return _instance;
    }

    /**
     * Sets the application context into the config; the first time, also puts the app id and secret
     * (res/values/kpoint_settings.xml) into it and restores the saved settings ({@link #initMauManager()}).
     */
    public void setApplicationContext(Context context) {
        // Only the first context sets the app id and secret and runs initMauManager. Later calls
        // just replace the context.
        boolean firstContext = config.getApplicationContext() == null;
        config.setApplicationContext(context);
        if (firstContext) {
            config.setKPointAppId(context.getString(R.string.kpoint_app_id));
            config.setKPointAppSecret(context.getString(R.string.kpoint_app_secret));
            initMauManager();
        }
    }

    @Override
    public IMauSession getMauSession() {
        return mauSession;
    }

    /**
     * Puts the app version into the config and restores the saved user, domain and settings.
     */
    @Override
    public void initMauManager() {
        // The app version goes in before the settings manager restores the saved user and domain.
        config.setAppVersion(String.valueOf(BaseKLibUtil.getAppVersion(config)));
        getKPointSettingsMgr().initKPointSettingsManager();
        Log.i(TAG, "initMauManager: domain:" + config.getKPointDomain());
    }

    @Override
    public IKPointLoginManager getKPointLoginMgr() {
        return KPointLoginManager.getInstance(config);
    }

    @Override
    public IKPointSettingsManager getKPointSettingsMgr() {
        return KPointSettingsManager.getInstance(config);
    }

    @Override
    public IChannelManager getChannelManager() {
        return ChannelManager.getInstance(config);
    }

    @Override
    public IKapsuleListManager getKapsuleListMgr() {
        return kapsuleListMgr;
    }

    @Override
    public KPointSearchManager getKPointSearchManager() {
        return KPointSearchManager.getInstance(config);
    }

    @Override
    public SearchInKapsuleManager getSearchInKapsuleManager() {
        return SearchInKapsuleManager.getInstance();
    }

    @Override
    public IVideoToKapsuleManager getV2KManager() {
        return VideoToKapsuleManager.getInstance(config);
    }

    @Override
    public KPointConfig getKPointConfig() {
        return config;
    }

    /**
     * @return true if the app is built debuggable
     */
    @Override
    public Boolean isDebug() {
        // This needs setApplicationContext to have run first.
        return (config.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public IKPointStorageManager getStorageManager() {
        return KPointStorageManager.getInstance(config);
    }

    @Override
    public Context getApplicationContext() {
        return config.getApplicationContext();
    }

    /**
     * Cancels every pending REST request and empties the http cache; does nothing when resetCache is false
     * (callers pass false while a download runs).
     */
    @Override
    public void cancelAllRequestsAndCleanupCache(boolean resetCache) {
        if (!resetCache) {
            return;
        }
        RequestQueue requestQueue = KPointRESTClient.getInstance().getRequestQueue();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Every request matches, so the whole queue is cancelled, not only the requests of
                // one tag.
                return true;
            }
        });
        requestQueue.getCache().clear();
    }

    @Override
    public IKPointNotificationManager getKPointNotificationManager() {
        return KPointNotificationManager.getInstance(config);
    }

    /**
     * @return data source factory that reads the download cache and writes what it fetches (signed HLS) into it
     */
    @Override
    public CacheDataSource.Factory getDownloaderConstructorHelper() {
        // Downloads fetch through the signing factory and write what they fetch into the download
        // cache.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(buildHlsDataSourceFactory());
    }

    /**
     * @return data source factory for offline playback: reads the download cache, fetches over http what it lacks
     */
    @Override
    public DataSource.Factory buildDataSourceFactory(String userAgent) {
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(config.getApplicationContext(),
                new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
        // A null sink makes the cache read-only here, so playback never stores bytes and the cache
        // holds only what downloads put in. With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error
        // falls back to the network.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    @Override
    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        // PREFER tries extension decoders before the platform ones; ON uses them only when no
        // platform decoder fits.
        return new DefaultRenderersFactory(config.getApplicationContext())
                .setExtensionRendererMode(preferExtensionDecoders
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    /**
     * @return the download manager, created on first use; it downloads into the download cache with
     * {@link #buildHlsDataSourceFactory()}
     */
    @Override
    public synchronized DownloadManager getDownloadManager() {
        // Built once, on the shared database provider and download cache. The six threads run the
        // downloaders' work.
        if (downloadManager == null) {
            downloadManager = new DownloadManager(config.getApplicationContext(), getDatabaseProvider(),
                    getDownloadCache(), buildHlsDataSourceFactory(), Executors.newFixedThreadPool(6));
        }
        return downloadManager;
    }

    @Override
    public synchronized DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(config.getApplicationContext(),
                    DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    /**
     * @param context application context
     * @param policy  signed query of the HLS url of the kapsule, from "?Policy" on
     * @return a tracker of the downloads, for HLS signed with the policy
     */
    @Override
    public DownloadTracker getDownloadTracker(Context context, String policy) {
        return new DownloadTracker(context, this, policy);
    }

    @Override
    public synchronized void setDownloadManagerToNull() {
        // The next getDownloadManager builds a new manager; the cache and database provider are
        // kept.
        downloadManager = null;
    }

    /**
     * Keeps the signed query of a HLS: every later fetch under the folder of its master playlist carries it.
     */
    void putHlsPolicy(Uri masterUri, String policy) {
        String uri = masterUri.toString();
        hlsPolicies.put(uri.substring(0, uri.lastIndexOf('/') + 1), policy);
    }

    /**
     * @return http data source factory that appends the signed query of its HLS to each url without a query
     */
    DataSource.Factory buildHlsDataSourceFactory() {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(BaseKLibUtil.getKPointUserAgent());
        return new ResolvingDataSource.Factory(httpFactory, new ResolvingDataSource.Resolver() {
            @Override
            public DataSpec resolveDataSpec(DataSpec dataSpec) {
                // A url that already has a query is left as it is, so signed urls are not signed
                // twice.
                if (dataSpec.uri.getQuery() != null) {
                    return dataSpec;
                }
                String uri = dataSpec.uri.toString();
                for (Map.Entry<String, String> policy : hlsPolicies.entrySet()) {
                    if (uri.startsWith(policy.getKey())) {
                        return dataSpec.withUri(Uri.parse(uri + policy.getValue()));
                    }
                }
                return dataSpec;
            }
        });
    }

    /**
     * The database provider is shared by the download manager and the cache, so both keep their
     * index in one database.
     */
    private synchronized DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(config.getApplicationContext());
        }
        return databaseProvider;
    }

    private synchronized Cache getDownloadCache() {
        // SimpleCache locks its folder and a second instance on the same folder fails, so the
        // cache is built once and shared.
        if (downloadCache == null) {
            Context context = config.getApplicationContext();
            // External app storage can be unavailable; the internal files folder is used then.
            // That is a different folder, so downloads made in the other one are not found.
            File downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
            // NoOpCacheEvictor never evicts, so downloaded content stays until its download is
            // removed.
            downloadCache = new SimpleCache(new File(downloadDirectory, DOWNLOAD_CONTENT_DIRECTORY),
                    new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }
}
