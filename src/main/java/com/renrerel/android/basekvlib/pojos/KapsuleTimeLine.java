/*
 * Pairs an integer timestamp with a list of media strings read from a JSON object, plus a
 * free-form property map that only the setter methods fill. The with... methods change this object
 * and return it, so calls can be chained.
 */
package com.renrerel.android.basekvlib.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleTimeLine{
    private List<String> media = new ArrayList<String>();
    /**
     * The constructor never fills this map. Only setAdditionalProperty and withAdditionalProperty
     * add to it, and a repeated name replaces the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private int timestamp;

    public KapsuleTimeLine(JSONObject jsonObject){
        try {
            if(jsonObject.has("timestamp")){
                timestamp = jsonObject.getInt("timestamp");
            }
            // Array entries are added in order, and a missing key leaves the list empty rather
            // than null.
            if(jsonObject.has("media")){
                JSONArray jsonArray = jsonObject.getJSONArray("media");
                for (int i=0;i<jsonArray.length();i++){
                    media.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public List<String> getMedia() {
        return media;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setMedia(List<String> media) {
        this.media = media;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * For timestamp 5 and media ["a", "b"] this gives "5 a b"; with no media it gives just "5".
     */
    public String toString(){
        String str  = "";
        for(String aMedia : this.media){
            str += " " + aMedia;
        }
        return this.timestamp + str;
    }

    public KapsuleTimeLine withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up here.
     */
    public KapsuleTimeLine withMedia(List<String> media) {
        this.media = media;
        return this;
    }

    public KapsuleTimeLine withTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
