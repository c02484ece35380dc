/*
 * Parses one frame update JSON object into three nested holders: the outer constructor reads
 * "timestamp" and passes the "info" object to Info, which in turn passes "sessioninfo" to
 * SessionInfo. Each level reads only keys that are present, so a missing key leaves its field at
 * the Java default (0 or null). A value of the wrong type is logged under TAG and ends reading at
 * that level only, keeping fields already read; the objects cannot be changed once built.
 */
package com.renrerel.android.basekvlib.api.as;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One frame update of an appshare (an entry of as.txt): its timestamp, the location of its blob
 * and the size of the shared screen.
 */
public class ASFrameUpdate {

    private static final String TAG = ASFrameUpdate.class.getCanonicalName();

    /**
     * Width and height stay 0 when absent, so a missing size and a zero size look the same to
     * callers.
     */
    public static class SessionInfo {
        private int width;
        private int height;

        public SessionInfo(JSONObject sessionInfo) {
            try {
                // If "width" is present but not a number, getInt throws and "height" is never
                // read, leaving it 0 as well.
                if (sessionInfo.has("width"))
                    this.width = sessionInfo.getInt("width");
                if (sessionInfo.has("height"))
                    this.height = sessionInfo.getInt("height");
            } catch (JSONException e) {
                Log.w(TAG, "SessionInfo : " + e.getMessage());
            }
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class Info {
        /** "[offset, length]" of the frame's data, or "null" */
        private String blob;
        private SessionInfo sessioninfo;

        public Info(JSONObject info) {
            try {
                if (info.has("blob"))
                    this.blob = info.getString("blob");
                // When "sessioninfo" is absent or not an object, sessioninfo stays null, so
                // callers of getSessioninfo must check for null.
                if (info.has("sessioninfo"))
                    this.sessioninfo = new SessionInfo(info.getJSONObject("sessioninfo"));
            } catch (JSONException e) {
                Log.w(TAG, "Info : " + e.getMessage());
            }
        }

        public String getBlob() {
            return blob;
        }

        public SessionInfo getSessioninfo() {
            return sessioninfo;
        }
    }

    private long timestamp;
    private Info info;

    public ASFrameUpdate(JSONObject frameUpdate) {
        try {
            if (frameUpdate.has("timestamp"))
                this.timestamp = frameUpdate.getLong("timestamp");
            // Without an "info" object, info stays null and getInfo returns null; the timestamp is
            // still kept.
            if (frameUpdate.has("info"))
                this.info = new Info(frameUpdate.getJSONObject("info"));
        } catch (JSONException e) {
            Log.w(TAG, "ASFrameUpdate : " + e.getMessage());
        }
    }

    public Info getInfo() {
        return info;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
