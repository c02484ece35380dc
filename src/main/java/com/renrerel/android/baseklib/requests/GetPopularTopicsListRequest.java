/*
 * Turns a JSON array response into a list of Topics, one per element, and passes it to the
 * popular-topics listener. Errors pass a readable message to OnPopularTopicListError.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GetPopularTopicsListListener;
import com.renrerel.android.baseklib.pojos.Topics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPopularTopicsListRequest extends AbstractJSONArrayRequest {
    private GetPopularTopicsListListener getPopularTopicsListListener;

    public GetPopularTopicsListRequest(final GetPopularTopicsListListener getPopularTopicsListListener) {

        this.getPopularTopicsListListener = getPopularTopicsListListener;
    }


    @Override
    protected void handleError(final VolleyError error) {
        // The Volley error is converted to a readable message with the REST client's context.
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        getPopularTopicsListListener.OnPopularTopicListError(message);
    }

    @Override
    protected void handleArrayResponse(final JSONArray response) {
        if (getPopularTopicsListListener == null) {
            return;
        }
        ArrayList<Topics> list = new ArrayList<>();

        // Elements that are not objects, or that fail Topics parsing, are skipped; a 5-element
        // array with one bad entry yields 4 topics.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                Topics topics = new Topics(object);
                list.add(topics);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called even when the list is empty.
        getPopularTopicsListListener.OnPopularTopicListSuccess(list);
    }
}
