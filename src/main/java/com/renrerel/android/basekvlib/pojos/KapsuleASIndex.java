/*
 * Parses two lists of long values, keys and updates, from JSON arrays, keeping array order; each
 * list stays empty when its key is absent.
 */
package com.renrerel.android.basekvlib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Lombok;

public class KapsuleASIndex {
    private List<Long> keys;
    private List<Long> updates;

    public KapsuleASIndex(JSONObject json){
        this.keys = new ArrayList();
        this.updates = new ArrayList();
        try {
            if(json.has("keys")) {
                JSONArray jArray = json.getJSONArray("keys");
                for (int index = 0; index < jArray.length(); index++) {
                    // Each element goes through getLong, so a value that cannot be read as a long
                    // throws and the whole index fails to build.
                    this.keys.add(Long.valueOf(jArray.getLong(index)));
                }
            }
            if(json.has("updates")) {
                JSONArray jArray = json.getJSONArray("updates");
                for (int index = 0; index < jArray.length(); index++) {
                    this.updates.add(Long.valueOf(jArray.getLong(index)));
                }
            }
        } catch (Throwable e) {
            // Rethrown unchanged through Lombok without being declared.
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * Prints each list inside brackets, so keys [0, 4000] and no updates give " Keys :[ [0, 4000]
     * ], Updates :[ [] ]".
     */
    public String toString() {
        return " Keys :[ "+this.keys+" ], Updates :[ "+this.updates+" ]";
    }

    public List<Long> getKeys() {
        return this.keys;
    }

    public List<Long> getUpdates() {
        return this.updates;
    }

    public void setKeys(List<Long> keys) {
        this.keys = keys;
    }

    public void setUpdates(List<Long> updates) {
        this.updates = updates;
    }
}
