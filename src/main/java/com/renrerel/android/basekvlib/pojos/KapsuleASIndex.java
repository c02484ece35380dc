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
                    this.keys.add(Long.valueOf(jArray.getLong(index)));
                }
            }
            if(json.has("updates")) {
                JSONArray jArray2 = json.getJSONArray("updates");
                for (int index2 = 0; index2 < jArray2.length(); index2++) {
                    this.updates.add(Long.valueOf(jArray2.getLong(index2)));
                }
            }
        } catch (Throwable e) {
            throw Lombok.sneakyThrow(e);
        }
    }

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
