/*
 * Turns one live-event update JSON object into a Serializable value holding optional counts,
 * state, an HLS media URL and an error message. The nested "counts" and "states" objects are
 * handed to the LiveCount and LiveEventState JSON constructors, so a failure inside either
 * surfaces from this constructor. Any absent key leaves its field null, so callers must null-check
 * every getter.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveEventUpdate implements Serializable {

    private LiveCount liveCount;
    private LiveEventState liveEventState;
    private String hls_media_url;
    private String error_message;


    public LiveEventUpdate(JSONObject liveEventUpdate){

        try{

            // The JSON keys differ from the field names: "counts" fills liveCount and "states"
            // fills liveEventState.
            if(liveEventUpdate.has("counts"))
            {
                liveCount = new LiveCount(liveEventUpdate.getJSONObject("counts"));
            }

            if(liveEventUpdate.has("states"))
            {
                liveEventState = new LiveEventState(liveEventUpdate.getJSONObject("states"));
            }

            if(liveEventUpdate.has("hls_media_url"))
            {
                hls_media_url = liveEventUpdate.getString("hls_media_url");
            }

            if(liveEventUpdate.has("error_message"))
            {
                error_message = liveEventUpdate.getString("error_message");
            }
        }
        catch (Throwable e)
        {
            // Rethrows the caught exception as it is, including one raised by a nested
            // constructor, without wrapping it in another type.
            throw sneakyThrow(e);
        }
    }

    public String getError_message() {
        return error_message;
    }

    public String getHls_media_url() {
        return hls_media_url;
    }

    public LiveCount getLiveCount() {
        return liveCount;
    }

    public LiveEventState getLiveEventState() {
        return liveEventState;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setHls_media_url(String hls_media_url) {
        this.hls_media_url = hls_media_url;
    }

    public void setLiveCount(LiveCount liveCount) {
        this.liveCount = liveCount;
    }

    public void setLiveEventState(LiveEventState liveEventState) {
        this.liveEventState = liveEventState;
    }

    public LiveEventUpdate() {
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
