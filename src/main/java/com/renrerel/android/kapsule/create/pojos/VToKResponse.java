/*
 * Holds the kapsule id and display name parsed from a JSON reply; either field stays null when its
 * key is absent.
 */
package com.renrerel.android.kapsule.create.pojos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 	Holds the information about Kapsule uploaded
 * </p>
 */
public class VToKResponse {

    private String kapsule_id;
    private String displayname;

    public VToKResponse(JSONObject obj) throws JSONException {
        if(obj.has("kapsule_id")){
            kapsule_id = obj.getString("kapsule_id");
        }
        if(obj.has("displayname")){
            displayname = obj.getString("displayname");
        }
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getKapsule_id() {
        return kapsule_id;
    }
}
