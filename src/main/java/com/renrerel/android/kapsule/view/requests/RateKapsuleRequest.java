/*
 * Checks, sets and clears a like on a kapsule through three entry methods that send GET, POST and
 * DELETE string requests, and reports results to one interaction listener. The isLikeAction flag
 * is shared state. likeKapsule and unLikeKapsule set it before sending, a "liked" field in a
 * response overwrites it, and error callbacks report it, which tells the listener which action
 * failed. isLikedKapsule leaves the flag as it was. The reply is parsed as JSON here because the
 * base class delivers a raw string.
 */
package com.renrerel.android.kapsule.view.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractStringRequest;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateKapsuleRequest  extends AbstractStringRequest {

    private static final String TAG = RateKapsuleRequest.class.getName();

    private IKapsuleInteractionListener listener;

    private boolean isLikeAction;

    public RateKapsuleRequest(IKapsuleInteractionListener listener) {
        this.listener = listener;
        this.isLikeAction = false;
    }

    @Override
    protected void handleStringResponse(String response) {
        if (listener == null){
            return;
        }

        // Empty or non-JSON bodies end silently with no callback, unlike server errors, which
        // reach the listener with the raw body.
        if (response==null || response.length() == 0) {
            return;
        }

        JSONObject jsonRespone = null;
        try {
            jsonRespone = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "Response is not json : " + response, e);
            return;
        }
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        if (restClient.hasError(jsonRespone)) {
            Log.e(TAG, "onFailure(): failed to like kapsule - " + response);
            listener.onKapsuleLikeUnlikeError(response, isLikeAction);
            return;
        }

        // The three field checks are independent, so one body can fire several callbacks. For
        // example, {"data":1,"liked":true} calls onKapsuleLikeUnlikeSuccess(true) and then
        // isKapsuleLiked(true).
        if (jsonRespone.has("data")) {
            listener.onKapsuleLikeUnlikeSuccess(true);
        }
        if (jsonRespone.has("liked")) {
            // If "liked" is present but not a boolean, the flag keeps its prior value and that
            // value is still reported.
            try {
                isLikeAction = jsonRespone.getBoolean("liked");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.isKapsuleLiked(isLikeAction);
        }
        if (jsonRespone.has("unlike")) {
            listener.onKapsuleLikeUnlikeSuccess(false);
        }
    }


    public void isLikedKapsule(KPointConfig kPointConfig, String url, Map postParams, String tag, Request.Priority priority) {
        sendStringRequestWithPriority(kPointConfig, Request.Method.GET, url, postParams, tag, priority);
    }

    public void likeKapsule(KPointConfig kPointConfig, String url, Map postParams, String tag, Request.Priority priority) {
        // The flag is set before sending so that a failure of this request reports true.
        isLikeAction = true;
        sendStringRequestWithPriority(kPointConfig, Request.Method.POST, url, postParams, tag, priority);
    }

    public void unLikeKapsule(KPointConfig kPointConfig, String url, Map putParams, String tag, Request.Priority priority) {
        isLikeAction = false;
        sendStringRequestWithPriority(kPointConfig, Request.Method.DELETE, url, putParams, tag, priority);
    }


    @Override
    protected void handleError(VolleyError error) {
        if (listener == null){
            return;
        }

        Context context = KPointRESTClient.getInstance().getContext();
        String errMessage = VolleyErrorHelper.getMessage(error,context);
        Log.e(TAG, "onFailure(): failed to like kapsule - "+errMessage);
        listener.onKapsuleLikeUnlikeError(errMessage,isLikeAction);
    }
}
