/*
 * Builds paged kapsule list requests, either for a given URL or for kapsules related to one
 * kapsule, and submits them through KapsuleListRequest objects whose results go to the caller's
 * listener. One shared instance keeps the config and URL manager from its first creation. Both
 * entry points check their arguments first, build parameters with getRequestParams, then submit.
 * Any failure, including KPointApiException from the checks, is rethrown unchanged to the caller.
 */
package com.renrerel.android.kapsule.list.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTUrlManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.list.requests.KapsuleListRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * KapsuleListManager builds and submits the kapsule list (SERVER) requests.
 */
public class KapsuleListManager implements IKapsuleListManager {
    private static final String TAG = KapsuleListManager.class.getName();
    private KPointConfig config;
    private static KapsuleListManager _instance;
    private KPointRESTUrlManager restUrlMgr;
    private KPointThreadPoolService threadPoolService;

    private KapsuleListManager(KPointConfig config) {
        this.config = config;
        this.restUrlMgr = config.getKPointRESTUrlManager();
        this.threadPoolService = KPointThreadPoolService.getInstance();
    }

    /**
     * Only the config of the first call is kept; later arguments are ignored.
     */
    public static synchronized KapsuleListManager getInstance(KPointConfig config) {
        if (_instance != null) {
            return _instance;
        }
        _instance = new KapsuleListManager(config);
        return _instance;
    }

    /**
     * Parameters are sent through the headers map. Trending lists page by last_index with a page
     * size fixed at 10. Every other type, and a null type, pages by first with the caller's max.
     */
    private Map<String, String> getRequestParams(long first, long max, String pattern, KapsuleListType type) {
        Map<String, String> headers = new HashMap<>();
        // Either branch below overwrites this entry, so the value set here never survives on its
        // own.
        headers.put("max", String.valueOf(max));
        if(pattern!=null) {
            headers.put("qtext", pattern);
        }
        if(type!=null && type.equals(KapsuleListType.Trending)){
            headers.put("last_index", String.valueOf(first));
            // Example: first=20 and max=50 give last_index=20 and max=10 for Trending, and
            // first=20 and max=50 for any other type.
            headers.put("max", String.valueOf(10));
        }else {
            headers.put("first", String.valueOf(first));
            headers.put("max", String.valueOf(max));
        }
        return headers;
    }

    /**
     * Each call yields a new request bound to the list type and listener, and both public entry
     * points go through it.
     */
    public KapsuleListRequest createKapsuleListTask(KapsuleListType type, IKapsuleListListener listener) {
        return new KapsuleListRequest(type, listener);
    }

    @Override
    public void getKapsules(KapsuleListType type, String url, long first, long max, IKapsuleListListener listener,
                            String searchPattern, String skipCount) {
        try {
            // Arguments are checked before the URL, so an invalid argument reports INVALID_PARAMS
            // even when the URL is also null.
            if (first < 0 || max < 0 || listener == null) {
                throw new KPointApiException(KPointErrorCode.INVALID_PARAMS);
            }

            if (url == null) {
                Log.e(TAG, "getKapsules(): url is null for " + type);
                throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
            }
            Log.i(TAG, "getKapsuleList: type:" + type + " first:" + first + " max:" + max);
            KapsuleListRequest kapsuleListTask = createKapsuleListTask(type, listener);
            Map<String, String> requestParams = getRequestParams(first, max, searchPattern, type);
            kapsuleListTask.submitRequest(this.config, url, requestParams, null);
        } catch (Throwable e) {
            // rethrow hands on the same throwable unwrapped, so a KPointApiException reaches the
            // caller as itself.
            throw rethrow(e);
        }
    }

    @Override
    public void getRelatedKapsules(Kapsule kapsule, long first, long max, IKapsuleListListener listener) {
        try {
            if (first < 0 || max < 0 || listener == null || kapsule == null) {
                Log.e(TAG, "getRelatedKapsules: invalid parameters");
                throw new KPointApiException(KPointErrorCode.INVALID_PARAMS);
            }
            Log.d(TAG, "getRelatedKapsules: kapsule:" + kapsule.getKapsule_id() + ", first:" + first + ", max:" + max);
            // The URL is built from the kapsule id, so callers need not supply one.
            String restUrl = this.restUrlMgr.getRelatedKapsulesUrl(kapsule.getKapsule_id());
            KapsuleListRequest kapsuleListTask = createKapsuleListTask(KapsuleListType.Related, listener);
            // A null pattern adds no qtext, and a null type puts this request on the first/max
            // paging branch.
            Map<String, String> requestParams = getRequestParams(first, max, null, null);
            kapsuleListTask.submitRequest(this.config, restUrl, requestParams, null);
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
