/*
 * Holds the fields of a download-URL JSON reply: package URL, token, its expiry, HLS checksum,
 * query string, and HLS master and playlist URLs. The constructor copies each key that is present
 * and leaves absent ones as null, or 0 for the expiry. GetDownloadUrlRequest builds this object
 * and hands it to its listener.
 */
package com.renrerel.android.kapsule.download.pojos;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleDownloadResponse {

    //kapsule download response
    private String url;
    private long expiry_utc;
    private String token;
    private String checksum_hls;
    private String query_string;
    private String hls_master_url;
    private String hls_playlist_url;

    public KapsuleDownloadResponse(JSONObject json) throws JSONException {
        if (json.has("url")) {
            url = json.getString("url");
        }
        if (json.has("checksum_hls")) {
            checksum_hls = json.getString("checksum_hls");
        }
        if (json.has("token")) {
            token = json.getString("token");
        }
        if (json.has("expiry_utc")) {
            // The expiry is read as text and then parsed, so a quoted number such as "123456" is
            // accepted. Text that is not a valid long throws NumberFormatException, which is not a
            // JSONException and so escapes the JSONException catch in GetDownloadUrlRequest.
            expiry_utc = Long.parseLong(json.getString("expiry_utc"));
        }
        if (json.has("query_string")) {
            query_string = json.getString("query_string");
        }
        if (json.has("hls_master_url")) {
            hls_master_url = json.getString("hls_master_url");
        }
        if (json.has("hls_playlist_url")) {
            hls_playlist_url = json.getString("hls_playlist_url");
        }
    }

    public String getHLSChecksum() {
        return checksum_hls;
    }
    public void setHLSChecksum(String value) {
        this.checksum_hls = value;
    }
    public String getDownloadToken() {
        return token;
    }
    public void setDownloadToken(String value) {
        this.token = value;
    }
    public long getExpiryToken() {
        return expiry_utc;
    }
    public void setExpiryToken(long value) {
        this.expiry_utc = value;
    }
    public String getOfflinePkgUrl() {
        return url;
    }
    public void setOfflinePkgUrl(String value) {
        this.url = value;
    }
    public String getHLSMasterUrl() {
        return hls_master_url;
    }
    public String getHls_playlist_url() {
        return hls_playlist_url;
    }
    public void setHls_playlist_url(String value) {
        this.hls_playlist_url = value;
    }
    public String getQueryString() {
        return query_string;
    }
    public void setQueryString(String value) {
        this.query_string = value;
    }

    @Override
    public String toString() {
        // Only the package URL is included, so the success log in GetDownloadUrlRequest shows no
        // token or checksum.
        return "KapsuleDownloadResponse offline_url: "+this.url;
    }

}
