/*
 * Parses one page of channel contents from a JSON object into a list of Kapsule and Playlist
 * items, plus the paging values "totalcount" and "first". Each key is optional: absent numbers
 * stay 0 and an absent "list" leaves the list empty.
 */
package com.renrerel.android.channel.pojos;

import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelContentsList contains the result of the channel contents api.
 */
public class ChannelContentsList {
    private long totalcount;
    private long first;
    private List<KPointContent> list = new ArrayList<KPointContent>();

    public ChannelContentsList(JSONObject json) throws JSONException {
        if(json.has("totalcount") && json.get("totalcount") != null)
            this.totalcount = json.getLong("totalcount");
        if(json.has("first"))
            this.first=json.getLong("first");
        if(json.has("list")) {
            JSONArray ary = json.getJSONArray("list");
            for(int i=0;i<ary.length();i++) {
                JSONObject subJson = ary.getJSONObject(i);
                KPointContent content;
                // An item becomes a Playlist only when its "type" matches the PLAYLIST constant's
                // text, ignoring case. A missing type or any other type yields a Kapsule.
                if (subJson.has("type") && subJson.getString("type").equalsIgnoreCase(KPointContent.KPointContentType.PLAYLIST.toString())) {
                    content = new Playlist(subJson);
                } else {
                    content = new Kapsule(subJson);
                }
                // Items keep the order of the JSON array, and any element that fails to parse
                // aborts the whole constructor with JSONException.
                this.list.add(content);
            }
        }
    }

    public long getFirst() {
        return first;
    }
    public List<KPointContent> getList() {
        return list;
    }
    public long getTotalcount() {
        return totalcount;
    }

    @Override
    public String toString() {
        return "ChannelContentsList Totalcount: " + totalcount + " List: " + list;
    }

}
