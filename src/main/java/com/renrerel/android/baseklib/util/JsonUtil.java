package com.renrerel.android.baseklib.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * Converts a flat json object into a map of its keys and their values as strings.
     *
     * @param json the json object
     * @return map of key and value
     * @throws JSONException if a value can not be read
     */
    public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Non-string values are stored in string form, for example 5 becomes "5". An empty
            // object gives an empty map.
            map.put(key, json.getString(key));
        }
        return map;
    }
}
