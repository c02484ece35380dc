/*
 * Reads a presence flag and, when it is nonzero, the list of clips for one track, then finds the
 * clip that covers a given play time.
 */
package com.renrerel.android.basekvlib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media info of a kapsule track, with its clips.
 */
public class MediaInfo {
    private List<MediaClipInfo> clips = new ArrayList<>();
    private long present;

    public MediaInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("present")) {
                present = jsonObject.getLong("present");
            }
            // present is read first and gates this step. With "present" missing or 0, the clips
            // are skipped even if the array exists, while any nonzero value such as 2 loads them.
            if (jsonObject.has("clips") && this.present != 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("clips");
                for(int i=0;i<jsonArray.length();i++){
                    MediaClipInfo object = new MediaClipInfo(jsonArray.getJSONObject(i));
                    this.clips.add(object);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public List<MediaClipInfo> getClips() {
        return clips;
    }

    /**
     * Scans clips in list order and returns the first whose inclusive range holds playTime, or
     * null. For clips 0–1000 and 1000–2000, time 1000 returns the first clip and time 2500 returns
     * null.
     */
    public MediaClipInfo getObjectForTime(long playTime) {
        if (clips == null)
            return null;
        for (int i = 0; i < clips.size(); i++) {
            MediaClipInfo info = clips.get(i);
            if (info.getBegin() <= playTime && playTime <= info.getEnd()) {
                return info;
            }
        }
        return null;
    }

    public long getPresent() {
        return present;
    }

    public Boolean isPresent() {
        // Only exactly 1 counts, so present 2 loads the clips yet reports false.
        return present == 1;
    }

    public void setClips(List<MediaClipInfo> clips) {
        this.clips = clips;
    }

    public void setPresent(long present) {
        this.present = present;
    }

    public String toString() {
        return "MediaInfo Present: " + present + " MediaClipInfo List: " + clips;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
