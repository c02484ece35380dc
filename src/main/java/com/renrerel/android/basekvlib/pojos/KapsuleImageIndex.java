/*
 * Parses one slide image index entry from JSON: a timestamp, a type, a slide id and a nested url
 * object turned into an ImageIndexUrl. Absent keys leave the timestamp at 0 and the other fields
 * null.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONObject;

import lombok.Lombok;

public class KapsuleImageIndex {

    private String slideId;
    private long timestamp;
    private String type;
    private ImageIndexUrl url;

    public KapsuleImageIndex(JSONObject json){
        try{
            if(json.has("timestamp")) {
                this.timestamp = json.getLong("timestamp");
            }

            if(json.has("type")) {
                this.type = json.getString("type");
            }

            if(json.has("slideId")) {
                this.slideId = json.getString("slideId");
            }
            if(json.has("url")) {
                JSONObject object = json.getJSONObject("url");
                // A failure inside the nested constructor is already rethrown there and passes
                // through this catch again unchanged.
                this.url = new ImageIndexUrl(object);
            }
        } catch (Throwable e) {
            throw Lombok.sneakyThrow(e);
        }
    }
    /**
     * Uses ImageIndexUrl.toString for the url part, or prints null when no url was given.
     */
    public String toString() {
        return "ImageIndex slideId: "+this.slideId+" Type: "+this.type+" Timestamp: "+this.timestamp+" Url: "+
                this.url;
    }

    /**
     * The accessor takes the type name, while the field and the JSON key are both url.
     */
    public ImageIndexUrl getImageIndexUrl() {
        return this.url;
    }

    public String getSlideId() {
        return this.slideId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getType() {
        return this.type;
    }

    public void setImageIndexUrl(ImageIndexUrl imageIndexUrl) {
        this.url = imageIndexUrl;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
