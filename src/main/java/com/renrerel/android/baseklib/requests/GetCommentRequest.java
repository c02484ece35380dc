/*
 * Fetches comments with the inherited GET string request and, on success, only parses the body and
 * runs the REST client's error check; it has no listener, and failures are ignored.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointRESTClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentRequest extends AbstractStringRequest {


    @Override
    protected void handleError(VolleyError volleyError) {

    }

    @Override
    protected void handleStringResponse(String response) {

        if(response == null) {
            return;
        }
        KPointRESTClient kPointRESTClient = KPointRESTClient.getInstance();
        // A body that is not valid JSON throws JSONException, which is caught with no further
        // action.
        try {
            JSONObject strResp = new JSONObject(response);

            // the result is not used yet
            kPointRESTClient.hasError(strResp);
        } catch (JSONException e) {
        }
    }

}
