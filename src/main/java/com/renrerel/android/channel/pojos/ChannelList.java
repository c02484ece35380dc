/*
 * Holds one page of channels parsed from a JSON object: the "totalcount" value and a Channel built
 * from each element of "list", in array order. Missing keys leave the count at 0 and the list
 * empty. Setters and the chaining with... methods can replace fields after parsing.
 * additionalProperties is filled only through setAdditionalProperty, never from the JSON.
 */
package com.renrerel.android.channel.pojos;

import com.renrerel.android.baseklib.pojos.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelList {

    private int totalcount;
    private List<Channel> list = new ArrayList<Channel>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public ChannelList(JSONObject json) throws JSONException {
        if(json.has("totalcount"))
            totalcount = json.getInt("totalcount");
        if(json.has("list")) {
            JSONArray ary = json.getJSONArray("list");
            for(int i = 0;i<ary.length();i++) {
                // A malformed element throws JSONException out of the constructor, so no partly
                // filled object is returned.
                list.add(new Channel(ary.getJSONObject(i)));
            }
        }
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by callers affect this object.
        return additionalProperties;
    }

    /**
     * Gets channel list of this ChannelList object.
     * @return
     *     The list
     */
    public List<Channel> getList() {
        return list;
    }

    /**
     * 
     * @return
     *     The totalcount
     */
    public int getTotalcount() {
        return totalcount;
    }

    /**
     * 
     * @param name
     *     The property name
     * @param value
     *     The property value
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param list
     *     The list
     */
    public void setList(List<Channel> list) {
        // Stores the given list by reference and replaces the parsed one.
        this.list = list;
    }

    /**
     * 
     * @param totalcount
     *     The totalcount
     */
    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    @Override
    public String toString() {
        return "ChannelList Totalcount: " + totalcount + " Channel List: " + list;
    }

    /**
     * Does the same as setList but returns this, so calls can be chained, for example new
     * ChannelList(json).withTotalcount(0).
     */
    public ChannelList withList(List<Channel> list) {
        this.list = list;
        return this;
    }

    public ChannelList withTotalcount(int totalcount) {
        this.totalcount = totalcount;
        return this;
    }

}
