package com.renrerel.android.basekvlib.pojos;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pojo for a page transition of the scribble info: at timestamp the page id of type (slide / scratchpad) is shown
 */
public class PageTransition {

    private static final String TAG = PageTransition.class.getCanonicalName();

    private long timestamp;
    private String id;
    private String type;

    public PageTransition(JSONObject pageTransition) {
        try {
            if (pageTransition.has("timestamp"))
                this.timestamp = pageTransition.getLong("timestamp");
            if (pageTransition.has("id"))
                this.id = pageTransition.getString("id");
            if (pageTransition.has("type"))
                this.type = pageTransition.getString("type");
        } catch (JSONException e) {
            Log.w(TAG, "PageTransition : " + e.getMessage());
        }
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }
}
