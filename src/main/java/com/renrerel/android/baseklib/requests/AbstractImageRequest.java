/*
 * Base for requests that fetch a bitmap through the shared Volley queue and hand the outcome to
 * subclass hooks. A subclass implements submitRequest and calls sendImageRequest, which builds
 * auth headers from the config, adds the params to the URL and queues a KPointImageRequest under
 * the given tag. The queue later calls back into handleBitmapResponse on success or handleError on
 * failure.
 */
package com.renrerel.android.baseklib.requests;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractImageRequest {
    private static final String TAG = AbstractImageRequest.class.getName();


    protected void sendImageRequest(KPointConfig kPointConfig, int method, String url, Map<String, String> params, final int maxWidth,
                                    final int maxHeight, String tag) {

        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                handleBitmapResponse(response);
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);

            }
        };


        //Create KPointImageRequest object for request
        HashMap<String, String> headers = new HashMap<>();
        // Auth headers are added only when the config has a user with a session and the tag is not
        // validateAccessTokenTAG, compared ignoring case; otherwise the request goes out with an
        // empty header map.
        if (kPointConfig != null &&  kPointConfig.getUser() != null && kPointConfig.getUser().getCabsSession() != null && (tag == null || !tag.equalsIgnoreCase("validateAccessTokenTAG"))) {

            // An exact-case match on getUserInfoTAG turns the ksid entry into the OAuth
            // credential, e.g. ksid abc gives Authorization "OAuth abc", and params is then nulled
            // so the URL builder and request receive null instead of the map holding the ksid.
            if (tag != null && tag.equals("getUserInfoTAG") && params != null) {
                //User details request uses ksid token
                String ksidToken = params.get("ksid");
                headers.put("Authorization", "OAuth " + ksidToken);

                params = null;
            } else {
                headers.put("Authorization", kPointConfig.getTokenForHeader(kPointConfig));
                headers.put("KCID", kPointConfig.getKPointAppId());
            }
        }

        String fullUrl = BaseKLibUtil.addQueryParamsToUrl(url, params);

        // maxWidth and maxHeight pass straight through to KPointImageRequest, and params goes both
        // into the URL and into the request.
        KPointImageRequest jsObjRequest = new KPointImageRequest(fullUrl, params, headers, listener, maxWidth, maxHeight, errorListener);
        KPointRESTClient.getInstance().addToRequestQueue(jsObjRequest, tag);

    }

    public abstract void submitRequest(KPointConfig kPointConfig, String url, Map<String, String> params, int maxWidth, int maxHeight, String reqTag);

    protected abstract void handleError(VolleyError volleyError);

    protected abstract void handleBitmapResponse(Bitmap bitmap);
}
