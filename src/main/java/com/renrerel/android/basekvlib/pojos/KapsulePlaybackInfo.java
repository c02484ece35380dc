/*
 * Holds the playback settings for one kapsule, copied field by field from a JSON object: host and
 * token values, several content URLs, a version, a resume time, and flags such as caching, live
 * and res. Each key is read only when present, so missing keys leave Java defaults: null for
 * strings and the signed parameter, 0 for numbers and false for flags. A present value that the
 * matching getter cannot convert makes the constructor throw the JSONException unchecked, so no
 * half-built object is returned. After construction the values are plain mutable properties with
 * getters and setters.
 */
package com.renrerel.android.basekvlib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsulePlaybackInfo {
    private boolean cacheflag;
    private String name;
    private String hostname;
    private String kvtok;
    private long kvpriv;
    private long version;
    /**
     * Stored as whatever JSONObject.get returned, so it may be a nested JSON object, an array, a
     * string or a number, and callers must check its type.
     */
    private Object signedParam;
    private String kapsuleinfo_url;
    private String media_url;
    private String slides_wb_url;
    private String appshare_wb_url;
    private String whiteboard_wb_url;
    private String transcript_wb_url;
    private boolean res;
    /**
     * Defaults to 0 when the key is absent, which a caller cannot tell apart from an explicit 0.
     */
    private long last_resume_time;
    private String hls_media_url;
    private boolean is_live;
    private String thumbnail_base_path;

    /**
     * Every key is optional and unknown keys are ignored. A present key of the wrong type ends
     * construction with the JSONException.
     */
    public KapsulePlaybackInfo(JSONObject instancesJson) {
        try {
            if (instancesJson.has("cacheflag")){
                cacheflag = instancesJson.getBoolean("cacheflag");
            }
            if (instancesJson.has("name"))
                name = instancesJson.getString("name");
            if (instancesJson.has("hostname"))
                hostname = instancesJson.getString("hostname");
            if (instancesJson.has("kvtok"))
                kvtok = instancesJson.getString("kvtok");
            if (instancesJson.has("kvpriv"))
                kvpriv = instancesJson.getLong("kvpriv");
            if (instancesJson.has("version"))
                version = instancesJson.getLong("version");
            if (instancesJson.has("signedParam"))
                signedParam = instancesJson.get("signedParam");
            if (instancesJson.has("kapsuleinfo_url"))
                kapsuleinfo_url = instancesJson.getString("kapsuleinfo_url");
            if (instancesJson.has("media_url"))
                media_url = instancesJson.getString("media_url");
            if(instancesJson.has("thumbnail_base_path"))
                thumbnail_base_path = instancesJson.getString("thumbnail_base_path") ;
            if (instancesJson.has("slides_wb_url"))
                slides_wb_url = instancesJson.getString("slides_wb_url");
            if (instancesJson.has("appshare_wb_url"))
                appshare_wb_url = instancesJson.getString("appshare_wb_url");
            if (instancesJson.has("whiteboard_wb_url"))
                whiteboard_wb_url = instancesJson.getString("whiteboard_wb_url");
            if (instancesJson.has("transcript_wb_url"))
                transcript_wb_url = instancesJson.getString("transcript_wb_url");
            if (instancesJson.has("res"))
                res = instancesJson.getBoolean("res");
            if (instancesJson.has("last_resume_time"))
                last_resume_time =  instancesJson.getLong("last_resume_time");
            if (instancesJson.has("hls_media_url")) {
                hls_media_url = instancesJson.getString("hls_media_url");
            }
            if (instancesJson.has("is_live")) {
                is_live = instancesJson.getBoolean("is_live");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getAppshare_wb_url() {
        return appshare_wb_url;
    }

    /**
     * Unlike media_url, this is filled only from the "hls_media_url" key, and neither URL falls
     * back to the other.
     */
    public String getHLS_Media_url() {
        return hls_media_url;
    }

    public String getHostname() {
        return hostname;
    }

    public String getKapsuleinfo_url() {
        return kapsuleinfo_url;
    }

    public long getKvpriv() {
        return kvpriv;
    }

    public String getKvtok() {
        return kvtok;
    }

    public long getLastResumeTime() {
        return last_resume_time;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw value, or null if the key was absent.
     */
    public Object getSignedParam() {
        return signedParam;
    }

    public String getSlides_wb_url() {
        return slides_wb_url;
    }
    public String getThumbnail_base_path(){
        return thumbnail_base_path;
    }
    public String getTranscript_wb_url() {
        return transcript_wb_url;
    }

    public long getVersion() {
        return version;
    }

    public String getWhiteboard_wb_url() {
        return whiteboard_wb_url;
    }

    /**
     * Like isLive and isRes, this returns false both when the key was absent and when it held
     * false.
     */
    public boolean isCacheflag(){
        return cacheflag;
    }

    public boolean isLive() {
        return is_live;
    }

    public boolean isRes() {
        return res;
    }

    public void setAppshare_wb_url(String appshare_wb_url) {
        this.appshare_wb_url = appshare_wb_url;
    }

    public void setCacheflag(boolean cacheflag){
        this.cacheflag = cacheflag;
    }
    
    public void setHLS_Media_url(String hls_media_url) {
        this.hls_media_url = hls_media_url;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setKapsuleinfo_url(String kapsuleinfo_url) {
        this.kapsuleinfo_url = kapsuleinfo_url;
    }

    public void setKvpriv(long kvpriv) {
        this.kvpriv = kvpriv;
    }

    public void setKvtok(String kvtok) {
        this.kvtok = kvtok;
    }

    public void setLastResumeTime(long last_resume_time) {
         this.last_resume_time = last_resume_time;
    }

    public void setLive(boolean is_live) {
        this.is_live = is_live;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRes(boolean res) {
        this.res = res;
    }

    public void setSignedParam(Object signedParam) {
        this.signedParam = signedParam;
    }

    public void setSlides_wb_url(String slides_wb_url) {
        this.slides_wb_url = slides_wb_url;
    }
    public void setThumbnail_base_path(String thumbnail_base_path) {
        this.thumbnail_base_path = thumbnail_base_path;
    }
    public void setTranscript_wb_url(String transcript_wb_url) {
        this.transcript_wb_url = transcript_wb_url;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWhiteboard_wb_url(String whiteboard_wb_url) {
        this.whiteboard_wb_url = whiteboard_wb_url;
    }

    /**
     * Prints only the token, host, media URL and kapsule info URL, leaving the other fields out.
     */
    public String toString() {
        return "KapsulePlayBackProxy" + " KVToken: " + kvtok + " Hostname: " + hostname + " Media Url: " + media_url + " KapsuleInfoUrl: " + kapsuleinfo_url;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the checked JSONException passes
        // out of the constructor unchanged. Declaring a RuntimeException return lets callers write
        // throw sneakyThrow(e), so the compiler treats the catch block as ending there.
        throw (T) thrown;
    }
}
