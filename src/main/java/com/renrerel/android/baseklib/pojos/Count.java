package com.renrerel.android.baseklib.pojos;

import org.json.JSONObject;

/**
 * Holds three counts (videos, playlists, channels) read as longs from a JSON object, each left at
 * 0 when its key is absent. A value that cannot be read as a long aborts construction with the
 * original exception.
 */
public class Count extends KPointContent {

    private long videoCount;
    private long playlistCount;
    private long channelCount;

    public Count(JSONObject jsonObject) {
        // Leaves the inherited type as the super constructor sets it; unlike Channel, nothing here
        // assigns it.
        super();
        try {
            if (jsonObject.has("videos"))
                this.videoCount = jsonObject.getLong("videos");
            if (jsonObject.has("playlists"))
                this.playlistCount = jsonObject.getLong("playlists");
            if (jsonObject.has("channels"))
                this.channelCount = jsonObject.getLong("channels");

        } catch (Exception e) {
            // The exception is rethrown unchanged, for example a JSONException from a non-numeric
            // count.
            throw rethrowUnchecked(e);

        }
    }

    public long getChannelCount() {
        return channelCount;
    }

    public long getPlaylistCount() {
        return playlistCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setChannelCount(long channelCount) {
        this.channelCount = channelCount;
    }

    public void setPlaylistCount(long playlistCount) {
        this.playlistCount = playlistCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
