/*
 * Fetches terms-and-conditions text by GET and turns the raw body into plain text for a
 * TermsAndConditionsListener. The body is unwrapped from surrounding quotes and stripped of HTML
 * by Html.fromHtml. Literal backslash-n and backslash-slash sequences are then replaced before
 * onReceivedTermsAndConditions receives the text. Errors forward VolleyErrorHelper's message,
 * which may be null, to onFailedTermsAndConditions.
 */
package com.renrerel.android.baseklib.requests;

import android.text.Html;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.TermsAndConditionsListener;

import java.util.Map;

/**
 * This is a string request that fetches the terms and conditions. The string response is then parsed,
 * removing the html tags and then returned via {@link TermsAndConditionsListener#onReceivedTermsAndConditions(String)}.
 *
 */
public class TermsAndConditionsRequest extends AbstractStringRequest {

    /**
     * A public constant callers can use as a request tag; nothing in this class reads it.
     */
    public static final String TermsAndConditionsRequestTAG = "TermsAndConditionsRequestTAG";
    private static final String TAG = TermsAndConditionsRequest.class.getCanonicalName();

    private TermsAndConditionsListener listener;

    public TermsAndConditionsRequest(TermsAndConditionsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError error) {
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse(): msg: " + message);
        if (listener != null) {
            listener.onFailedTermsAndConditions(message);
        }
    }

    @Override
    protected void handleStringResponse(String response) {
        Log.i(TAG, "onSuccess(): Recieved terms and conditions..");
        if (listener != null) {
            String toReturn, temp;

            // remove leading and trailing " characters if present
            if (response.length() > 0 && response.startsWith("\"") && response.endsWith("\"")) {
                // For a quoted body "<b>Hi\nyou</b>" in which \n is two characters, this strips
                // the quotes, fromHtml then leaves Hi\nyou, and the replace below yields Hi, a
                // newline, and you.
                temp = response.substring(1, response.length() - 1);
            }
            else {
                temp = response;
            }
            // HTML stripping runs before the escape replacement, so the inserted newlines are not
            // treated as HTML whitespace.
            toReturn = Html.fromHtml(temp).toString();

            // now replace the literal \n and \/ escapes.
            toReturn = toReturn.replace("\\n", "\n");
            toReturn = toReturn.replace("\\/", "/");

            listener.onReceivedTermsAndConditions(toReturn);
        }
    }


    @Override
    public void submitRequest(KPointConfig config, String url, Map params, String tag) {
        sendStringRequest(config, Request.Method.GET, url, params, tag);
    }
}
