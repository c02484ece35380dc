/*
 * Parses a media descriptor from JSON: a present flag, a list of AVClipInfo clips, view times and
 * an ffmp4 value, each left at 0 or an empty list when its key is absent. The query methods read
 * only the first clip: duration, HLS master path, download path suffix, the audio-only check and
 * the segment lookup by time. Each of them returns 0, null or false when the clip list is null or
 * empty or its first entry is null, so callers must treat those values as no clip.
 */
package com.renrerel.android.basekvlib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Lombok;

/**
 *
 *  This must contains all the information which are required in different clips
 *  and there begin and end time if clip is video type then View times also
 */

public class AVMediaInfo {

    private List<AVClipInfo> clips;
    /**
     * The value 1 marks present; isPresent tests for exactly that value.
     */
    private long present;
    private List<Long> viewtimes;

    public static final String kPointMP4Key = ".mp4";
    private long ffmp4;

    public AVMediaInfo(JSONObject json) {
        this.clips = new ArrayList();
        this.viewtimes = new ArrayList();
        // Any JSON error here, including one raised by a clip constructor, is rethrown unchanged
        // through Lombok, so a failed parse never yields a partly built object.
        try {
            if (json.has("present")) {
                this.present = json.getLong("present");
            }
            if (json.has("clips")) {
                JSONArray jArray = json.getJSONArray("clips");
                for (int index = 0; index < jArray.length(); index++) {
                    this.clips.add(new AVClipInfo(jArray.getJSONObject(index)));
                }
            }
            if (json.has("viewtimes")) {
                JSONArray jArray = json.getJSONArray("viewtimes");
                for (int index = 0; index < jArray.length(); index++) {
                    this.viewtimes.add(jArray.getLong(index));
                }
            }
            if (json.has("ffmp4")) {
                this.ffmp4 = json.getLong("ffmp4");
            }
        } catch (Throwable e) {
            throw Lombok.sneakyThrow(e);
        }
    }
    public String toString() {
        return "(AVMediaInfo IsPresent: "+this.present+" AVClipInfo List: "+this.clips+")";
    }


    public List<AVClipInfo> getClips() {
        return this.clips;
    }

    /**
     *  We are taking clips.get(0).end - clips.get(0).begin as duration.
     */

    public long getDuration() {
        if (clips == null || clips.isEmpty()) {
            return 0;
        }
        MediaClipInfo mediaClipInfo = clips.get(0);
        if (mediaClipInfo == null) {
            return 0;
        }
        // Example: begin 1000 and end 61000 on the first clip give 60000; later clips do not
        // count.
        return mediaClipInfo.getEnd() - mediaClipInfo.getBegin();
    }

    public long getFfmp4() {
        return this.ffmp4;
    }

    /**
     *
     *  This is only for video type HLS masterplaylist.
     */
    public String getHLSMasterpath() {
        if (clips == null || clips.isEmpty()) {
            return null;
        }
        MediaClipInfo mediaClipInfo = clips.get(0);
        if (mediaClipInfo == null) {
            return null;
        }
        return mediaClipInfo.getHLSMasterPath();
    }

    /**
     *
     *  This gives path only for AV download url put as video url
     *  Although it can be used for video.
     */
    public String getPathAccordingToType() {
        if (clips == null || clips.isEmpty()) {
            return null;
        }
        if (clips.get(0) == null) {
            return null;
        }
        // Type "a" maps to "/media.mp3"; any other type, including null, falls through to
        // "/media.mp4".
        String type = clips.get(0).getType();
        if (type != null && type.equals("a")) {
            return "/media.mp3";
        }
        return "/media.mp4";
    }

    public long getPresent() {
        return this.present;
    }

    public List<Long> getViewtimes() {
        return this.viewtimes;
    }

    public boolean isAudioOnlyMedia() {
        if (clips == null || clips.isEmpty()) {
            return false;
        }
        MediaClipInfo mediaClipInfo = clips.get(0);
        if (mediaClipInfo == null) {
            return false;
        }
        // Uses the same "a" test as getPathAccordingToType, so a clip reported as audio only
        // always gets the ".mp3" path.
        String type = mediaClipInfo.getType();
        if (type != null && type.equals("a")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boxed Boolean, true only when present is exactly 1; the field is 0 when the key
     * was absent.
     */
    public Boolean isPresent() {
        return this.present == 1;
    }

    /**
     *
     *  This is for checking if we have to show only audio and slides or audio only.
     */
    public Boolean isVideoPresentAtTime(long time) {
        if (clips == null || clips.isEmpty()) {
            return false;
        }
        AVClipInfo avClipInfo = clips.get(0);
        if (avClipInfo == null) {
            return false;
        }
        List<Segment> segments = avClipInfo.getSegments();
        if (segments == null) {
            return false;
        }
        // Bounds are inclusive: with segments [0, 5000] and [9000, 12000], times 5000 and 9000
        // match while 7000 does not; the loop returns at the first match.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (segment.getBegin() <= time && time <= segment.getEnd()) {
                return true;
            }
        }
        return false;
    }


    public void setClips(List<AVClipInfo> clips) {
        this.clips = clips;
    }

    public void setFfmp4(long ffmp4) {
        this.ffmp4 = ffmp4;
    }

    public void setPresent(long present) {
        this.present = present;
    }

    public void setViewtimes(List<Long> viewtimes) {
        this.viewtimes = viewtimes;
    }
}
