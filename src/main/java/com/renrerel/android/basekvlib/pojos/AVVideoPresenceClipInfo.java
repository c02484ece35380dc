/*
 * Holds one video presence point parsed from JSON: a timestamp and whether video is shown, which
 * stay 0 and false when their keys are absent.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONObject;

import lombok.Lombok;

public class AVVideoPresenceClipInfo {

    private boolean showVideo;
    private long timestamp;
    public AVVideoPresenceClipInfo(JSONObject json){
        try {
            if(json.has("timestamp")) {
                this.timestamp = json.getLong("timestamp");
            }
            if(json.has("showVideo")){
                this.showVideo = json.getBoolean("showVideo");
            }
        } catch (Throwable e) {
            // A value of the wrong type makes getLong or getBoolean throw a JSONException, which
            // is rethrown unchanged through Lombok and stops construction.
            throw Lombok.sneakyThrow(e);
        }
    }
    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        return "(AVPresenceClipInfo showvideo: "+this.showVideo+" Timestamp: "+this.timestamp+")";
    }
}
