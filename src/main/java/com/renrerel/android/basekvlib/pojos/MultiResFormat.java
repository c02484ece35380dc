/*
 * Holds one resolution variant: a plain media file path plus, from a nested "hls" object, the HLS
 * path, its resolution and its bit rate.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiResFormat {

    private String mediaPath;
    /**
     * Taken from "hlsres", separately from the map key KapsuleMetaInfo stores this format under,
     * so the two may differ.
     */
    private int resolution;
    private String hlsPath;
    private int hlsbps;

    public MultiResFormat(JSONObject resFormatJson) {
        try {
            if(resFormatJson.has("file")){
                mediaPath = resFormatJson.getString("file");
            }
            if(resFormatJson.has("hls")){
                // Without "hls", the resolution and bit rate stay 0 and the HLS path stays null.
                JSONObject hlsObject = resFormatJson.getJSONObject("hls");
                if(hlsObject.has("hlsres")){
                    // An "hlsres" of "480p" gives 480. A value that is still not numeric after
                    // removing every "p" throws NumberFormatException, which the catch here does
                    // not handle, so it leaves the constructor.
                    resolution = Integer.parseInt(hlsObject.getString("hlsres").replace("p",""));
                }
                if(hlsObject.has("hls")){
                    hlsPath = hlsObject.getString("hls");
                }
                if(hlsObject.has("hlsbps")){
                    hlsbps = hlsObject.getInt("hlsbps");
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public int getHLSBitRate() {
        return hlsbps;
    }

    public String getHlsPath() {
        return hlsPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getResolution() {
        return resolution;
    }

    public void setHLSBitRate(int hlsbps) {
        this.hlsbps = hlsbps;
    }

    public void setHlsPath(String hlsPath) {
        this.hlsPath = hlsPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
