package com.renrerel.android.baseklib.core;

import android.util.Log;

import com.renrerel.android.baseklib.listeners.IAnalyticsSyncListener;
import com.renrerel.android.baseklib.requests.PostOfflineKVAnalyticsRequest;
import com.renrerel.android.baseklib.requests.TouchSessionRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KPointAnalyticsManager posts the offline view analytics to KPoint and keeps sessions alive. Singleton.
 */
public class KPointAnalyticsManager {
    /** TAG **/
    private static final String TAG = KPointAnalyticsManager.class.getName();

    /** The singleton instance. */
    private static KPointAnalyticsManager _instance = null;

    /**
     * Private constructor, instances not allowed.
     */
    private KPointAnalyticsManager() {
    }

    /**
     * To get an instance of the class.
     *
     * @return Instance of the class or creates an instance if it doesn't exist.
     */
    public synchronized static KPointAnalyticsManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (_instance != null)
            return _instance;

        _instance = new KPointAnalyticsManager();

        return _instance;
    }

    /**
     * Posts every saved analytics file (see {@link KPointStorageManager#getAllAnalyticsFiles()}) as the form
     * param "data" to {@link KPointRESTUrlManager#getOfflineAnalyticsURL()}. With a listener, the listener gets each
     * result; without one, a posted file is deleted by the request.
     *
     * @param listener      result listener or null
     * @param config        config to post with
     * @param thirdPartyApp true if the viewer was launched by a third party app (the post is the same)
     */
    public void postAnalytics(IAnalyticsSyncListener listener, KPointConfig config, boolean thirdPartyApp) {
        KPointStorageManager storageManager = KPointStorageManager.getInstance(config);
        // With no saved files, nothing is posted.
        List<String> files = storageManager.getAllAnalyticsFiles();
        String url = config.getKPointRESTUrlManager().getOfflineAnalyticsURL();

        Log.i(TAG, "postAnalytics: posting " + files.size() + " analytics files");
        for (String file : files) {
            String data = storageManager.readFile(new File(file));
            // A file that cannot be read is skipped and stays on disk for a later call.
            if (data == null) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            params.put("data", data);
            // One request per file, submitted without waiting. Each request carries its file path
            // so that its result can be tied back to that file.
            new PostOfflineKVAnalyticsRequest(listener, file).submitRequest(config, url, params, null);
        }
    }

    /**
     * Touches the KPoint session of the config's user.
     */
    public void touchKPointSessionID(KPointConfig config) {
        new TouchSessionRequest().submitRequest(config, config.getKPointRESTUrlManager().getTouchSessionURL(), null, null);
    }

    /**
     * Touches the given session, with the config of the settings manager.
     *
     * @param sessionId session to keep alive, sent as param "session_id"
     */
    public void touchKPointSessionID(String sessionId) {
        // Uses the settings manager's config, so KPointSettingsManager must already have been
        // created with a config. Only then is the null argument ignored.
        KPointConfig config = KPointSettingsManager.getInstance(null).getKPointConfig();
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        new TouchSessionRequest().submitRequest(config, config.getKPointRESTUrlManager().getTouchSessionURL(), params, null);
    }
}
