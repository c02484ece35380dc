/*
 * Parses one clip from JSON on top of MediaClipInfo: an optional type string, a list of Segment
 * objects and a list of video presence entries, each list kept in JSON array order.
 */
package com.renrerel.android.basekvlib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Lombok;

public class AVClipInfo  extends MediaClipInfo{
    private List<Segment> segments;

    private String type;
    private List<AVVideoPresenceClipInfo> videoPresence;

    public AVClipInfo(JSONObject json) {
        super(json);
        // The lists start empty so the getters return empty lists, not null, when a key is absent;
        // the setters can still replace them with null.
        this.segments = new ArrayList();
        this.videoPresence = new ArrayList();
        try {
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            if (json.has("segments")) {
                JSONArray jArray = json.getJSONArray("segments");
                for (int index = 0; index < jArray.length(); index++) {
                    this.segments.add(new Segment(jArray.getJSONObject(index)));
                }
            }
            if (json.has("videoPresence")) {
                JSONArray jArray = json.getJSONArray("videoPresence");
                for (int index = 0; index < jArray.length(); index++) {
                    this.videoPresence.add(new AVVideoPresenceClipInfo(jArray.getJSONObject(index)));
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a JSONException from a wrong value type or from a failing
            // element constructor, is rethrown unchanged through Lombok without being declared, so
            // one bad element aborts the whole clip.
            throw Lombok.sneakyThrow(e);
        }
    }
    /**
     * Prints the type and the presence entries only; segments are left out.
     */
    public String toString() {
        return "(AVClip Type: "+this.type+" AVPresenceList: "+this.videoPresence+")";
    }

    public List<Segment> getSegments() {
        return this.segments;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public List<AVVideoPresenceClipInfo> getVideoPresence() {
        return this.videoPresence;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoPresence(List<AVVideoPresenceClipInfo> videoPresence) {
        this.videoPresence = videoPresence;
    }
}
