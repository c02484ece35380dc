/*
 * Builds the scribble data of a page from JSON: a PageDrawEvents from "pageDrawEvents" and, in
 * array order, one PageTransition for each element of "pageTransitions".
 */
package com.renrerel.android.basekvlib.pojos;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ScribbleInfo {

    private static final String TAG = ScribbleInfo.class.getCanonicalName();
    private List<PageTransition> pageTransitions = new ArrayList<>();
    /**
     * Null when the JSON has no "pageDrawEvents" key.
     */
    private PageDrawEvents pageDrawEvents;

    public ScribbleInfo(JSONObject object) {
        try {
            if (object.has("pageDrawEvents"))
                this.pageDrawEvents = new PageDrawEvents(object.getJSONObject("pageDrawEvents"));
            if (object.has("pageTransitions")) {
                JSONArray transitionsArr = object.getJSONArray("pageTransitions");
                for (int i = 0; i < transitionsArr.length(); i++) {
                    JSONObject pageTrObj = transitionsArr.getJSONObject(i);
                    this.pageTransitions.add(new PageTransition(pageTrObj));
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing and is only logged: transitions added before it remain,
            // and if "pageDrawEvents" is not an object, no transitions are read at all.
            Log.e(TAG, e.getMessage());
        }
    }

    public PageDrawEvents getPageDrawEvents() {
        return pageDrawEvents;
    }

    public List<PageTransition> getPageTransitions() {
        return pageTransitions;
    }

    public void setPageDrawEvents(PageDrawEvents pageDrawEvents) {
        this.pageDrawEvents = pageDrawEvents;
    }

    public void setPageTransitions(List<PageTransition> pageTransitions) {
        this.pageTransitions = pageTransitions;
    }
}
