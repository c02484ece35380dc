/*
 * Fetches the members of a live event with a high-priority GET. It merges the "users" and "groups"
 * arrays of the JSON response into one list of UserList entries, with users first. An element that
 * fails to parse is skipped, and a missing or non-array value skips that whole section. Once both
 * sections are read, the listener gets OnMemberOfLiveEventListSuccess, possibly with an empty
 * list. Network errors and a lost connection produce no callback.
 */
package com.renrerel.android.baseklib.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.GetMemberOfLiveEventRequestListener;
import com.renrerel.android.baseklib.pojos.UserList;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for making a call to KPoint API in order to fetch the users and groups
 * that are members of a live event.
 *
 */
public class GetMemberOfLiveEventRequest extends AbstractJSONRequest {


    private GetMemberOfLiveEventRequestListener memberOfLiveEventListener;


    public GetMemberOfLiveEventRequest(final GetMemberOfLiveEventRequestListener memberOfLiveEventListener) {

        this.memberOfLiveEventListener = memberOfLiveEventListener;
    }

    /**
     * Empty, so a network error leaves the listener without any callback.
     */
    @Override
    protected void handleError(final VolleyError error) {

    }

    @Override
    protected void handleNoConnection() {

    }

    @Override
    protected void handleJsonResponse(final JSONObject response) {
        if (memberOfLiveEventListener == null) {
            return;
        }


        // One list is shared by both loops, so groups are appended after users; for example, 2
        // users and 3 groups give a list of 5.
        ArrayList<UserList> list = new ArrayList<>();
        try {
            // The length check skips an empty array; a "users" value that is not an array throws
            // JSONException, which is caught below, and no users are added.
            if (response.has("users") && response.getJSONArray("users").length() > 0) {
                for (int i = 0; i < response.getJSONArray("users").length(); i++) {
                    // The inner catch drops only the bad element and lets the loop go on to the
                    // next index.
                    try {
                        JSONObject object = response.getJSONArray("users").getJSONObject(i);
                        UserList userList = new UserList(object);
                        list.add(userList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Groups get the same handling as users and are also built as UserList objects.
            if (response.has("groups") && response.getJSONArray("groups").length() > 0) {
                for (int i = 0; i < response.getJSONArray("groups").length(); i++) {
                    try {
                        JSONObject object = response.getJSONArray("groups").getJSONObject(i);
                        UserList userList = new UserList(object);
                        list.add(userList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        memberOfLiveEventListener.OnMemberOfLiveEventListSuccess(list);
    }


    @Override
    public void submitRequest(final KPointConfig kPointConfig, final String reqUrl, final Map<String, String> params, final String tag) {
        sendHighPriorityRequest(kPointConfig, Request.Method.GET, reqUrl, params, tag);
    }
}
