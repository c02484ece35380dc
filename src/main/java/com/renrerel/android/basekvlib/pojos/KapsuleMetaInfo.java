/*
 * Builds playback metadata from a JSON object whose optional sections "as", "scribbling", "slide",
 * "ms" and "av" each become a typed media-info object, and sections that are absent stay null.
 * When "av" is present, it also builds a map from vertical resolution to MultiResFormat. That map
 * comes from a "res" object inside "av" or, if there is none, from a top-level "res". The
 * is...Present methods and getDuration handle missing sections, so callers can query them without
 * null checks, but the plain getters can still return null. A malformed section makes the
 * constructor fail with the original JSONException, thrown unchecked.
 */
package com.renrerel.android.basekvlib.pojos;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleMetaInfo {
    private static final String TAG = KapsuleMetaInfo.class.getName();

    public final static String kPointAVMetaInfoAudioType = "a";
    public final static String kPointAVMetaInfoAudioExtensionMP3 ="mp3";

    private ASMediaInfo as;
    private MediaInfo scribbling;
    private AVMediaInfo av;
    private MediaInfo slide;
    private MediaInfo ms;
    /**
     * Keys are resolutions with every "p" removed, so "720p" becomes 720. The map stays null
     * unless "av" and a "res" object were both found.
     */
    private Map<Integer, MultiResFormat> resolutionMap;
    public KapsuleMetaInfo(JSONObject metaJsonObject) {
        try {
            if (metaJsonObject.has("as")) {
                as = new ASMediaInfo(metaJsonObject.getJSONObject("as"));
            }
            if (metaJsonObject.has("scribbling")) {
                scribbling = new MediaInfo(metaJsonObject.getJSONObject("scribbling"));

            }
            if (metaJsonObject.has("slide")) {
                slide = new MediaInfo(metaJsonObject.getJSONObject("slide"));
            }
            if (metaJsonObject.has("ms")) {
                ms = new MediaInfo(metaJsonObject.getJSONObject("ms"));
            }
            if (metaJsonObject.has("av")) {
                JSONObject avJsonObject = metaJsonObject.getJSONObject("av");
                av = new AVMediaInfo(avJsonObject);
                //Parse all resolution map, if  present
                JSONObject resJson = null;
                // The "res" inside "av" wins, and the top-level one is read only when "av" has
                // none, so the two are never merged.
                if(avJsonObject.has("res")){
                    resJson = avJsonObject.getJSONObject("res");
                }
                else if(metaJsonObject.has("res")){
                    resJson = metaJsonObject.getJSONObject("res");
                }
                if(resJson!=null){
                    resolutionMap = new HashMap<Integer, MultiResFormat>();
                    Iterator<String> resKeys =  resJson.keys();
                    try {
                        while (resKeys != null && resKeys.hasNext()) {
                            String key = resKeys.next();
                            try {
                                JSONObject resFormatJson = resJson.getJSONObject(key);
                                // A key such as "1080p" becomes 1080. A key that is still not a
                                // number after removing "p" throws NumberFormatException, which
                                // this inner catch does not handle. The outer catch then ends the
                                // loop, keeping the entries already added and skipping the rest.
                                // Keys that map to the same number, such as "720" and "720p",
                                // leave whichever entry was iterated last.
                                resolutionMap.put(Integer.parseInt(key.replace("p","")), new MultiResFormat(resFormatJson));
                            } catch ( JSONException e) {
                                // A key whose value is not a JSON object is logged and skipped,
                                // and parsing goes on with the next key.
                                Log.w(TAG, "Could not get json from key - " + key+ " , beacuse - "+ e.getLocalizedMessage());
                            }
                        }
                    } catch (Exception ex) {
                        Log.w(TAG,"Could not parse reolution map - "+ ex.getLocalizedMessage());
                    }
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public ASMediaInfo getASMediaInfo() {
        return as;
    }

    public AVMediaInfo getAVMediaInfo() {
        return av;
    }
    /**
     * Returns 0 when no "av" section was parsed, otherwise whatever the AV info reports.
     */
    public long getDuration(){
        if(av == null)
            return 0;
        else
            return av.getDuration();
    }
    public MediaInfo getMSMediaInfo() {
        return ms;
    }

    public Map<Integer, MultiResFormat> getResolutionMap() {
        return resolutionMap;
    }

    public MediaInfo getScribblingMediaInfo() {
        return scribbling;
    }

    public MediaInfo getSlideMediaInfo() {
        return slide;
    }

    /**
     * Each presence check returns false for a missing section instead of throwing, and otherwise
     * defers to the section's own flag.
     */
    public Boolean isASPresent() {
        if (as == null)
            return false;
        else
            return as.isPresent();
    }

    public Boolean isAVPresent() {
        if (av == null)
            return false;
        else
            return av.isPresent();
    }

    public Boolean isMSPresent() {
        if (ms == null)
            return false;
        else
            return ms.isPresent();
    }
    public Boolean isScribblingPresent(){
        if (scribbling == null)
            return false;
        else
            return scribbling.isPresent();
    }
    public Boolean isSlidePresent(){
        if (slide == null)
            return false;
        else
            return slide.isPresent();
    }
    public void setASMediaInfo(ASMediaInfo as) {
        this.as = as;
    }

    public void setAVMediaInfo(AVMediaInfo av) {
        this.av = av;
    }

    public void setMSMediaInfo(MediaInfo ms) {
        this.ms = ms;
    }

    public void setResolutionMap(Map<Integer, MultiResFormat> resolutionMap) {
        this.resolutionMap = resolutionMap;
    }

    public void setScribblingMediaInfo(MediaInfo scribbling) {
        this.scribbling = scribbling;
    }

    public void setSlideMediaInfo(MediaInfo slide) {
        this.slide = slide;
    }

    /**
     * The resolution map is not included.
     */
    public String toString() {
        return "KapsuleMetaInfo ASMediaInfo: " + as +
                " Scribbling: " + scribbling +
                " AVMediaInfo: " + av +
                " Slide: " + slide +
                " MSMediaInfo: " + ms;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
