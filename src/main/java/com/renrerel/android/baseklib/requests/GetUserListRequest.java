/*
 * Fetches a JSON array of users with a GET and converts each element into a UserList for the
 * listener. Elements that fail to parse are skipped, and the list is delivered even when it is
 * empty. Errors pass a readable message to OnUserListFail.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.GetUserListListener;
import com.renrerel.android.baseklib.pojos.UserList;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserListRequest extends AbstractJSONArrayRequest {

    private GetUserListListener getUserListListener;

    public GetUserListRequest(final GetUserListListener getUserListListener) {
        this.getUserListListener = getUserListListener;
    }

    @Override
    protected void handleError(final VolleyError error) {
        // The Volley error is converted to a readable message with the REST client's context.
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        getUserListListener.OnUserListFail(message);
    }

    @Override
    protected void handleArrayResponse(final JSONArray response) {
        if (getUserListListener == null) {
            return;
        }
        ArrayList<UserList> list = new ArrayList<>();

        // An array of two objects and one string gives 2 entries, since getJSONObject throws for
        // the string element and that element is skipped.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                UserList userList = new UserList(object);
                list.add(userList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getUserListListener.OnUserListSuccess(list);
    }


    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map params, final String tag) {
        // Uses the array send path, because the response is a top-level JSON array.
        sendArrayRequest(kPointConfig,Request.Method.GET, reqUrl, params, tag);
    }
}
