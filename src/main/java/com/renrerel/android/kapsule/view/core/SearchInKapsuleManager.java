/*
 * Lazily created singleton that sends two kinds of in-kapsule text search calls: suggestion
 * lookups and full searches. Each call builds a REST URL from the kapsule id, puts the query text
 * and any optional tokens into a parameter map, and hands the map to a request object that holds
 * the caller's listener. Both requests use the tag "kv-req" with high priority. The constructor
 * caches the shared thread pool service.
 */
package com.renrerel.android.kapsule.view.core;

import android.util.Log;

import com.android.volley.Request;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.kapsule.view.requests.SearchInKapsuleRequest;
import com.renrerel.android.kapsule.view.requests.SearchSuggestionsRequest;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

public class SearchInKapsuleManager {

    private static SearchInKapsuleManager _instance = null;
    private KPointThreadPoolService threadPoolService;

    private final static String TAG = SearchInKapsuleManager.class.getCanonicalName();

    private SearchInKapsuleManager()
    {
        threadPoolService = KPointThreadPoolService.getInstance();
    }
    /**
     * Synchronized so that two threads calling at once cannot each see null and build separate
     * instances; after the first call the same object is always returned.
     */
    synchronized public static SearchInKapsuleManager getInstance()
    {
        if (_instance != null)
            return _instance;
        else
        {
            _instance = new SearchInKapsuleManager();
            return _instance;
        }
    }

    /**
     * No input checks are made here, so kapsule and mKPointConfig must be non-null. For text "abc"
     * and a null accessCode, the parameters sent are just {qtext=abc}.
     */
    public void getSearchInKapsuleSuggestions(Kapsule kapsule, String text, String accessCode, KPointConfig mKPointConfig, ISearchInKapsuleListener listener)
    {
        String url = mKPointConfig.getKPointRESTUrlManager().getKapsuleViewSuggestionsUrl(kapsule.getKapsule_id());
        HashMap<String,String> params = new HashMap<>();
        params.put("qtext", text);
        if(accessCode!=null){
            params.put("accessCode",accessCode);
        }
        SearchSuggestionsRequest request = new SearchSuggestionsRequest(listener);

        request.submitRequest(mKPointConfig, url, params, "kv-req", Request.Priority.HIGH);

	}


    /**
     * SneakyThrows lets the checked KPointApiException below escape without being declared, so
     * callers get no compile-time warning about it.
     */
    @SneakyThrows
    public void searchInKapsule(Kapsule kapsule, KPointConfig config, KapsulePlaybackInfo kpInfo, String text, String accessCode,ISearchInKapsuleListener listener)
    {
        // A null kapsule or an empty query answers the listener at once on the calling thread with
        // an empty list, and no request is made.
        if(kapsule==null || text==null || text.length()==0){
            listener.onSearchInKapsuleResult(new ArrayList<>());
            return;
        }
        String url = config.getKPointRESTUrlManager().getSearchInKapsuleUrl(kapsule.getKapsule_id());
        if (url==null || url.length()==0){
            Log.e(TAG, "searchInKapsule(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING) ;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("qtext", text);
        // The kvtoken parameter is added only when both the playback info and its token exist;
        // otherwise the search goes out without it.
        if(kpInfo!=null&&kpInfo.getKvtok()!=null){
            params.put("kvtoken", kpInfo.getKvtok());
        }
        if(accessCode!=null){
            params.put("accessCode", accessCode);
        }
        SearchInKapsuleRequest request = new SearchInKapsuleRequest(listener);
        request.submitRequest(config, url, params, "kv-req", Request.Priority.HIGH);
    }

}
