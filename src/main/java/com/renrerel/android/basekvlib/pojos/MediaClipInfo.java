/*
 * Describes one clip of a media track read from JSON: an id, a begin and end position, a path, a
 * type and an HLS master path. Absent keys leave 0 or null, and MediaInfo.getObjectForTime treats
 * begin and end as an inclusive range.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaClipInfo {
    private long clipid;
    private long begin;
    private long end;
    private String path;
    private String type;
    /**
     * Unlike clipid, begin and end, the path, type and hlsmaster fields have no setters and keep
     * the values read from JSON.
     */
    private String hlsmaster;

    public MediaClipInfo(JSONObject instanceJson) {
        try {
            if (instanceJson.has("clipid")) {
                clipid = instanceJson.getLong("clipid");
            }
            if (instanceJson.has("begin")) {
                begin = instanceJson.getLong("begin");
            }
            if (instanceJson.has("end")) {
                end = instanceJson.getLong("end");
            }
            if (instanceJson.has("path")) {
                path = instanceJson.getString("path");
            }
            if (instanceJson.has("type")) {
                type = instanceJson.getString("type");
            }
            if (instanceJson.has("hlsmaster")) {
                hlsmaster = instanceJson.getString("hlsmaster");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public long getBegin() {
        return begin;
    }

    public long getClipid() {
        return clipid;
    }

    public long getEnd() {
        return end;
    }

    public String getHLSMasterPath() {
        return hlsmaster;
    }

    public String getPath(){
        return path;
    }

    public String getType() {
        return type;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setClipid(long clipid) {
        this.clipid = clipid;
    }

    /**
     * Nothing checks that end is at least begin, and a range with end below begin matches no play
     * time in MediaInfo.getObjectForTime.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * The path is left out.
     */
    public String toString() {
        return "MediaClipInfo ClipID: " + clipid + " Begin: " + begin + " End: " + end + " Type: " + type + " HLSMaster: " + hlsmaster;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
