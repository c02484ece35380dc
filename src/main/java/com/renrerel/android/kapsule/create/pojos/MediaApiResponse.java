/*
 * Holds the upload configuration parsed from a JSON reply, reading each field only when its key is
 * present. Missing string keys leave null, and a missing cdnupload leaves false. parameters starts
 * as an empty map that the JSON parameters object replaces through JsonUtil.jsonToMap. Setters let
 * callers overwrite values after parsing.
 */
package com.renrerel.android.kapsule.create.pojos;

import com.renrerel.android.baseklib.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 	Holds the kapsule configuration for upload.
 * </p>
 */
public class MediaApiResponse {

	private String bucket;
	private String key;
	private String uploadcdn;
	private String s3url;
	private Map<String,String> parameters;
	private boolean cdnupload;

	public MediaApiResponse(){
		parameters = new HashMap<String,String>();
	}

	public MediaApiResponse(JSONObject obj) throws JSONException {
		parameters = new HashMap<String,String>();

		if(obj.has("bucket")){
			bucket = obj.getString("bucket");
		}
		if(obj.has("s3url")){
			s3url = obj.getString("s3url");
		}
		if(obj.has("key")){
			key = obj.getString("key");
		}
		if(obj.has("uploadcdn")){
			uploadcdn = obj.getString("uploadcdn");
		}
		// getBoolean throws JSONException when cdnupload cannot be read as a boolean, and the
		// exception leaves the constructor.
		if(obj.has("cdnupload")){
			cdnupload = obj.getBoolean("cdnupload");
		}
		if(obj.has ("parameters")) {
			parameters = JsonUtil.jsonToMap(obj.getJSONObject("parameters"));
		}

	}
	public String getBucket() {
		return bucket;
	}
	public String getKey() {
		return key;
	}
	/**
	 * Returns the held map itself, so changes the caller makes show up in this object.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getS3url() {
		return s3url;
	}

	public String getUploadcdn() {
		return uploadcdn;
	}

	public boolean isCdnupload() {
		return cdnupload;
	}
	public void setKey(String userKey) {
		this.key = userKey;
	}
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	public void setS3url(String s3url) {
		this.s3url = s3url;
	}

	public void setUploadCdn(String uploadcdn) {
		this.uploadcdn = uploadcdn;
	}

	public void setisCDNUpload(boolean cdnupload) {
		this.cdnupload = cdnupload;
	}

	@Override
	public String toString() {
		return "MediaApiResponse uploadcdn: "+ uploadcdn;
	}
}
