package com.renrerel.android.baseklib.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.renrerel.android.baseklib.helpers.LRUBitmapCache;
import com.renrerel.android.baseklib.helpers.VolleyToolboxExtension;
import com.renrerel.android.baseklib.requests.GetErrorCodesRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * KPointRESTClient object is responsible for making remote REST API calls to the KPoint service using Volley framework.
 */
public class KPointRESTClient {
    /** TAG **/
    public static final String TAG = KPointRESTClient.class.getName();
    /** HEADER AUTHORIZATION KEY **/
    public static final String HEADER_AUTHORIZATION_KEY = "Authorization";
    /** HEADER KCID KEY **/
    public static final String HEADER_KCID_KEY = "KCID";
    /** volley socket time out in millis **/
    public static final int VOLLEY_SOCKET_TIMEOUT_IN_MS = 10 * 1000;

    /** singleton **/
    private static KPointRESTClient _instance = null;
    /** request queue of volley **/
    private RequestQueue mRequestQueue;
    /** ImageLoader for volley **/
    private ImageLoader mImageLoader;
    private KPointConfig config; // need this reference for manager objects
    private Context context;
    //kpoint cookie manager
    private CookieManager kpointCookieManager;
    //error message
    private String errMessage;
    //cache of error codes received from server. key is error code and value is error message.
    private Map<String, Object> serverErrorCodeMap = null;

    /** private constructor **/
    private KPointRESTClient() {
        // This store becomes the process-wide default CookieHandler, shared by every
        // HttpURLConnection in the process. ACCEPT_ALL also stores cookies from other domains.
        kpointCookieManager = new CookieManager();
        kpointCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(kpointCookieManager);
    }

    /** cancels the request from the volley queue remove filter **/
    private void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            // A RequestFilter selects requests by predicate. Any other object cancels the requests
            // whose tag equals it.
            if (tag instanceof RequestQueue.RequestFilter) {
                mRequestQueue.cancelAll((RequestQueue.RequestFilter) tag);
            } else {
                mRequestQueue.cancelAll(tag);
            }
        }
    }

    /** @return a singleton instance of KPointRESTClient **/
    public synchronized static KPointRESTClient getInstance() {
        if (_instance != null)
            return _instance;

        _instance = new KPointRESTClient();
        // This is a static, process-wide HttpURLConnection setting. It is applied once, when the
        // singleton is first created.
        HttpURLConnection.setFollowRedirects(true);

        return _instance;
    }

    /**
     * Saves the MPID to the cookie store for the given domain, updating the
     * first existing mpid cookie if there is one.
     */
    public void addMPCookieTOCookieStore(final String urlDomain, final String mpdID) {

        if (kpointCookieManager == null || mpdID == null) {
            return;
        }

        final String mpdomain = "https://" + urlDomain;
        boolean updateCookie = false;

        // This scan covers every cookie in the store, whatever its domain. The first cookie named
        // mpid in any letter case gets the new value, and urlDomain is used only when no such
        // cookie exists.
        final Iterator<HttpCookie> iterator = kpointCookieManager.getCookieStore().getCookies().iterator();
        while (iterator.hasNext()) {
            final HttpCookie cookie = iterator.next();
            if (cookie.getName().equalsIgnoreCase("mpid")) {
                cookie.setValue(mpdID);
                updateCookie = true;
                break;
            }
        }

        if (!updateCookie) {
            final HttpCookie cookie = new HttpCookie("mpid", mpdID);
            cookie.setVersion(0);
            cookie.setPath("/");
            cookie.setDomain(URI.create(mpdomain).getHost());
            kpointCookieManager.getCookieStore().add(URI.create(mpdomain), cookie);
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so these requests can still be cancelled by that
        // tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels all volley requests currently in the queue or being executed.
     */
    public void cancelAllRequestsAndClearCookieStore() {
        Log.v(TAG, "cancelAllRequestsAndClearCookieStore(): cancelling volly requests");
        cancelPendingRequests(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Every request matches, so all requests are cancelled whatever their tag.
                return true;
            }
        });

        //clear cookie store also
        clearCookieStore();
    }

    /** To clear cookie store **/
    public void clearCookieStore() {
        if (kpointCookieManager == null)
            return;
        kpointCookieManager.getCookieStore().removeAll();
    }

    public Context getContext() {
        return context;
    }

    public String getErrMessage() {
        return errMessage;
    }

    /**
     * @param fqUrl url to the server.
     */
    public void getErrorCodesMappingFromServer(String fqUrl) {
        // This uses the config set by initKPointRESTClient, which is null until that method has
        // run.
        new GetErrorCodesRequest().submitRequest(config, fqUrl, null, null);
    }

    /**
     * @return the mImageLoader, created on first use
     */
    public ImageLoader getImageLoader() {
        // The ImageLoader is built on the request queue, so the queue has to exist first.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LRUBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * To retrieve the MPCookie from cookiestore
     *
     * @param urlDomain: url domain to extract from mpid from cookiestore
     * @return the mpid cookie value, or null if not found
     */
    public String getMPCookieFromCookieStore(final String urlDomain) {
        String mpdID = null;

        if (kpointCookieManager == null || urlDomain == null) {
            return null;
        }

        final String mpdomain = "https://" + urlDomain;
        // Only cookies the store matches to this https URI are searched. The first one named mpid,
        // in any letter case, is returned.
        final List<HttpCookie> cookieStore = kpointCookieManager.getCookieStore().get(URI
                .create(mpdomain));
        for (final HttpCookie cookie : cookieStore) {

            if (cookie.getName().equalsIgnoreCase("mpid")) {
                mpdID = cookie.getValue();
                break;
            }
        }
        return mpdID;
    }

    /**
     * @return the mRequestQueue, created on first use
     */
    public RequestQueue getRequestQueue() {
        if (this.mRequestQueue == null) {
            // The queue is built once from the context and never rebuilt. initKPointRESTClient
            // must therefore run before the first queue or image-loader use.
            this.mRequestQueue = VolleyToolboxExtension
                    .newRequestQueue(getContext());
        }

        return this.mRequestQueue;
    }

    /** @return the serverErrorCodeMap **/
    public Map<String, Object> getServerErrorCodeMap() {
        return serverErrorCodeMap;
    }

    /**
     * To retrieve the Ksid cookie from cookiestore
     */
    public String getSessionCookieFromCookieStore(final String urlDomain) {
        String kpointSessionID = null;
        if (kpointCookieManager == null || urlDomain == null) {
            return null;
        }
        final String mpdomain = "https://" + urlDomain;
        final List<HttpCookie> cookieStore = kpointCookieManager
                .getCookieStore().get(
                        URI.create(mpdomain)
                );
        for (final HttpCookie cookie : cookieStore) {
            if (cookie.getName().equalsIgnoreCase("ksid")) {
                kpointSessionID = cookie.getValue();
                break;
            }
        }
        return kpointSessionID;
    }

    /**
     * @param resp kpoint response.
     * @return true if the response carries an error with a non-empty message. otherwise false.
     */
    public Boolean hasError(JSONObject resp) {
        // Reset on every call, so getErrMessage reflects only the most recent hasError call.
        errMessage = null;
        if (resp == null) {
            return false;
        }
        JSONObject errJson = null;
        try {
            // A non-object "error" value makes getJSONObject throw. That case is treated as no
            // error.
            if (resp.has("error")) {
                errJson = resp.getJSONObject("error");
            }
        } catch (Exception e) {
            return false;
        }

        if (errJson == null) {
            return false;
        }

        String errCode = null;
        // This local shadows the field. The field is always written through this.errMessage.
        String errMessage = null;
        try {
            if (errJson.has("code")) {
                errCode = errJson.getString("code");
            }
            if (errJson.has("message")) {
                errMessage = errJson.getString("message");
            }
        } catch (Exception e) {
            return false;
        }

        // An error with only a code or only a message is not reported.
        if (errCode == null || errMessage == null) {
            return false;
        }

        if (serverErrorCodeMap != null) {
            // A mapped server message takes precedence over the response's own message. Map values
            // must be Strings. Example: {"code":"E1","message":"Bad"} with E1 mapped to "Session
            // expired" gives "Session expired"; with no mapping it gives "Bad".
            this.errMessage = (String) serverErrorCodeMap.get(errCode);
        }

        if (this.errMessage == null) {
            this.errMessage = errMessage;
        }

        // An empty resolved message counts as no error, but the field stays set to "".
        if (this.errMessage != null && this.errMessage.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param cxt to initialize with
     * @param _config kpoint config object to initialize with
     */
    public void initKPointRESTClient(Context cxt, KPointConfig _config) {
        context = cxt;
        config = _config;
    }

    /**
     * To clear the ksid cookie in cookiestore on successful transfer of
     * userinfo to config object.
     *
     * @param urlDomain url domain whose ksid cookie is removed
     * @return true if a ksid cookie was removed
     */
    public boolean removeKSIDCookieOnUSerInfoSuccess(final String urlDomain) {

        boolean cookieRemovalStatus = false;

        if (kpointCookieManager == null || urlDomain == null) {
            return false;
        }

        final String mpdomain = "https://" + urlDomain;
        final List<HttpCookie> cookieStore = kpointCookieManager.getCookieStore().get(
                URI.create(mpdomain)
        );

        // Every matching ksid cookie is removed.
        for (final HttpCookie cookie : cookieStore) {

            if (cookie.getName().equalsIgnoreCase("ksid")) {

                // The return value reflects only the last ksid cookie whose removal was attempted.
                cookieRemovalStatus = kpointCookieManager.getCookieStore()
                        .remove(
                                URI.create(mpdomain), cookie) ? true : false;
            }
        }
        return cookieRemovalStatus;
    }

    /**
     * @param serverErrorCodeMap the serverErrorCodeMap to set
     */
    public void setServerErrorCodeMap(Map<String, Object> serverErrorCodeMap) {
        this.serverErrorCodeMap = serverErrorCodeMap;
    }

    /**
     * @see #addToRequestQueue(Request, String)
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // This overload always tags with TAG, so cancelling by TAG also catches these requests.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
