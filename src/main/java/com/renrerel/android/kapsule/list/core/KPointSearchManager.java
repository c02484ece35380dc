/*
 * Builds search requests for kapsules and hands them to request objects that report to the
 * caller's listener. getKapsuleSuggestions sends the typed text to the suggestions URL, while
 * searchKapsules sends a paged content search with a fixed set of flags. One shared instance keeps
 * the config and URL manager from its first creation. Invalid search arguments come out of
 * searchKapsules as a KPointApiException.
 */
package com.renrerel.android.kapsule.list.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTUrlManager;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.list.listeners.IKapsuleSearchListener;
import com.renrerel.android.kapsule.list.requests.GetSearchAutoCompleteRequest;
import com.renrerel.android.kapsule.list.requests.KapsuleListRequest;

import java.util.HashMap;
import java.util.Map;

public class KPointSearchManager {

    private static final String TAG = KPointSearchManager.class.getName();
    private KPointConfig config;
    private static KPointSearchManager _instance;
    private KPointThreadPoolService threadPoolService;
    private KPointRESTUrlManager restUrlMgr;


    private KPointSearchManager(KPointConfig config) {
        this.config = config;
        this.restUrlMgr = config.getKPointRESTUrlManager();
        this.threadPoolService = KPointThreadPoolService.getInstance();
    }

    /**
     * Only the first call's config is used; later calls return the existing instance and ignore
     * their argument. Synchronization stops two concurrent first calls from creating two
     * instances.
     */
    public static synchronized KPointSearchManager getInstance(KPointConfig config) {
        if (_instance != null) {
            return _instance;
        }
        _instance = new KPointSearchManager(config);
        return _instance;
    }

    public void getKapsuleSuggestions(String pattern, IKapsuleSearchListener listener) {
        // A null or empty pattern returns without any callback, so the listener hears nothing.
        if (pattern == null || pattern.length() == 0) {
            return;
        }
        String url = restUrlMgr.getKPointSearchSuggestionsForKapsulesURL();
        Map<String,String> headers = new HashMap<>();
        // Parameters travel in the map passed as headers, and qtext carries the pattern.
        headers.put("qtext",pattern);
        GetSearchAutoCompleteRequest task = new GetSearchAutoCompleteRequest(listener);
        task.submitRequest(this.config,url,headers,null);
    }

    public void searchKapsules(String pattern, long first, long max, IKapsuleListListener listener, String playerType) {
        try {
            // A negative first or max, a null listener or a null pattern fails before any request
            // is built. An empty pattern is allowed here, unlike in getKapsuleSuggestions.
            if (first < 0 || max < 0 || listener == null || pattern == null) {
                Log.e(TAG, "searchKapsules: invalid parameters");
                throw new KPointApiException(KPointErrorCode.INVALID_PARAMS);
            }
            Log.i(TAG, "searchKapsules: search pattern:" + pattern + ", first:" + first + " max:" + max);

            String restUrl = restUrlMgr.getKPointSearchKapsulesURL();
            Map<String, String> headers = new HashMap<>();
            // These fixed entries go with every search whatever the arguments; only first, max and
            // qtext change from call to call.
            headers.put("type","content");
            headers.put("facet","false");
            headers.put("skip_search_in_kapsule","true");
            headers.put("skip_search_in_playlist","true");
            headers.put("skip_search_in_channel","true");
            headers.put("skip_count_flag","true");


            headers.put("first",String.valueOf(first));
            headers.put("max",String.valueOf(max));
            headers.put("qtext",pattern);
            new KapsuleListRequest(BaseKLibUtil.KapsuleListType.Search,listener).submitRequest(this.config,restUrl,headers,null);

        } catch (Throwable e) {
            // The catch also covers exceptions from building and submitting the request. rethrow
            // passes the same object on unwrapped, so callers receive the KPointApiException
            // itself even though this method declares no checked exception.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at runtime and the original throwable is thrown
        // as is. At the call site T is inferred as RuntimeException, so no throws clause is
        // needed, and the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
