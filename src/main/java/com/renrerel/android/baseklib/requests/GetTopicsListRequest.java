/*
 * Fetches topic names with a high-priority GET, reads the "topics" array of the JSON object
 * response, and hands the listener one Topics per string. Unlike the other list requests here, a
 * parse failure is not swallowed. In that case the listener gets no success call and the
 * JSONException leaves handleJsonResponse.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GetTopicsListListener;
import com.renrerel.android.baseklib.pojos.Topics;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicsListRequest extends AbstractJSONRequest {


    private GetTopicsListListener getTopicsListListener;


    public GetTopicsListRequest( GetTopicsListListener getTopicsListListener) {
        this.getTopicsListListener = getTopicsListListener;
    }

    @Override
    protected void handleError(final VolleyError error) {
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        getTopicsListListener.OnTopicsListError(message);
    }

    /**
     * Does nothing, so there is no callback when offline.
     */
    @Override
    protected void handleNoConnection() {

    }

    @Override
    protected void handleJsonResponse(final JSONObject response) {
        if (getTopicsListListener == null) {
            return;
        }
        ArrayList
                <Topics> list = new ArrayList<>();
        try {
            JSONArray topicsArray = response.getJSONArray("topics");

            for (int i = 0; i < topicsArray.length(); i++) {
                // Each element is cast to String and becomes the text of a Topics; the other two
                // constructor arguments are always 0 here.
                list.add(new Topics(0,0,(String)topicsArray.get(i)));
            }

            // Reached only after every element has been added, so a failure partway through
            // delivers no partial list.
            getTopicsListListener.OnTopicListSuccess(list);

        } catch (JSONException e) {
            // A parse failure is passed on to the caller unchecked
            throw sneakyThrow(e);
        }
    }


    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map<String, String> params, final String tag) {
        sendHighPriorityRequest(kPointConfig,Request.Method.GET, reqUrl, params, tag);
    }

    /**
     * The unchecked cast to T lets a checked exception be thrown without a throws clause. The
     * declared RuntimeException return is never produced; it only lets callers write throw
     * sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
