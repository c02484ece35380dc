/*
 * Runs two REST calls through one class and reports both to a MediaConfigListener. submitRequest
 * picks the call from its tag. The post-S3 tag sends a POST whose reply becomes a VToKResponse for
 * onMediaConfigPost. Any other tag sends a GET whose reply becomes a MediaApiResponse for
 * onMediaConfigRecieved. Volley errors, server-reported errors, parse failures and
 * KPointApiExceptions thrown by the listener all end in onMediaConfigFailed.
 */
package com.renrerel.android.kapsule.create.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractStringRequest;
import com.renrerel.android.kapsule.create.listeners.MediaConfigListener;
import com.renrerel.android.kapsule.create.pojos.MediaApiResponse;
import com.renrerel.android.kapsule.create.pojos.VToKResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 	Thin object that is responsible for rest calls for media config request and posting the S3 path to KPoint
 * </p>
 */
public class MediaConfigRequest extends AbstractStringRequest {

	private static final String TAG = MediaConfigRequest.class.getName();
	private MediaConfigListener listener;
	public static final String getMediaConfigToUploadVideoTAG = "getMediaConfigToUploadVideoTAG";
	public static final String postS3FileUploadpathToKPointTAG = "postS3FileUploadpathToKPointTAG";
	/**
	 * Set by each submitRequest and read when the response arrives, so an instance reused for both
	 * calls routes replies by its latest submission.
	 */
	private boolean isPostS3Url = false;
			
    public MediaConfigRequest(MediaConfigListener mediaConfigListener) {
		this.listener = mediaConfigListener;
	}

    @Override
	protected void handleError(VolleyError error) {
		// With no listener, errors are dropped without logging.
		if(null ==this.listener){
			return;
		}
		Context context = KPointRESTClient.getInstance().getContext();
		String message = VolleyErrorHelper.getMessage(error, context);
		Log.e(TAG, "MediaConfigRequest#onErrorResponse(): message:"+message);
		this.listener.onMediaConfigFailed(message);

	}

	@Override
	protected void handleStringResponse(String response) {
		if(null ==this.listener){
			return;
		}
		Log.i(TAG, "MediaConfigRequest#onSuccess(): got media response");
		KPointRESTClient restClient = KPointRESTClient.getInstance();
		//get json object from response
		JSONObject responseJSON = null;
		try {
			responseJSON = new JSONObject(response);
            // A reply that parses but is flagged by KPointRESTClient.hasError goes to
            // onMediaConfigFailed with the client's error message, and no response object is
            // built.
            if(restClient.hasError(responseJSON) && null != this.listener){
				this.listener.onMediaConfigFailed(restClient.getErrMessage());
                return;
            }

		} catch (JSONException e) {
			// A body that is not JSON fails here, before isPostS3Url is consulted.
			Log.i(TAG, "MediaConfigRequest#Failed to parse json, "+response);
			this.listener.onMediaConfigFailed("Failed to parse media config response.");
			return;
		}
		if(this.isPostS3Url){
			VToKResponse vToKResponse;
			try {
				vToKResponse = new VToKResponse(responseJSON);
			} catch (JSONException e) {
				Log.e(TAG, "MediaConfigRequest#onSuccess: failed to parse video to kapsule object json.",e);
				this.listener.onMediaConfigFailed("Failed to parse video to kapsule response.");
				return;
			}
			try {
				// A KPointApiException from the listener becomes a failure callback with its
				// localized message, so the listener can get onMediaConfigFailed after an HTTP
				// reply that succeeded.
				this.listener.onMediaConfigPost(vToKResponse);
			} catch (KPointApiException e) {
				Log.e(TAG, "MediaConfigRequest#onSuccess: onMediaConfigPost:",e);
				this.listener.onMediaConfigFailed(e.getLocalizedMessage());
			}
			}else{
		MediaApiResponse mediaApiResponse;
		try {
			mediaApiResponse = new MediaApiResponse(responseJSON);
		} catch (JSONException e) {
			Log.e(TAG, "MediaConfigRequest#onSuccess: failed to parse upload config json.",e);
			this.listener.onMediaConfigFailed("Failed to parse upload media config");
			return;
		}
		try {
			this.listener.onMediaConfigRecieved(mediaApiResponse);
		} catch (KPointApiException e) {
			Log.e(TAG, "MediaConfigRequest#onSuccess: onMediaConfigRecieved:",e);
			this.listener.onMediaConfigFailed(e.getLocalizedMessage());
		}}

	}

	@Override
	public void submitRequest(KPointConfig config, String endpoint, Map params, String tag){
				// tag must be non-null. For example, postS3FileUploadpathToKPointTAG gives a POST
				// with VToKResponse handling, while getMediaConfigToUploadVideoTAG gives a GET
				// with MediaApiResponse handling.
				isPostS3Url = tag.equals(postS3FileUploadpathToKPointTAG);
		int method = isPostS3Url ? Request.Method.POST : Request.Method.GET;
		sendStringRequest(config,method, endpoint, params, tag);
		
	}

    

}
