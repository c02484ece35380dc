/*
 * Uploads one file as a multipart POST and turns Volley callbacks into FileUploadListener events
 * tagged with the item key. The caller passes how many requests make up the whole upload and how
 * many have already finished. Each success adds one to that count and reports the new count
 * against the total. submitRequest builds the request, attaches the string parameters and a
 * progress listener, and then queues it on KPointRESTClient.
 */
package com.renrerel.android.kapsule.create.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.multipart.MultiPartRequest;
import com.android.volley.multipart.ProgressListener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * <p>
 *     Thin object that is responsible for rest calls for video to kapsule request.
 * </p>
 */
public class VideoToKapsuleRequest {

    public static final String VideoToKapsuleRequestTAG = "VideoToKapsuleRequestTAG";
    private static final String TAG = VideoToKapsuleRequest.class.getName();
    /**
     * Starts at the value passed in and grows by one for each success this instance handles.
     */
    private int uploadCompleted;
    private final int totalRequest;
    private FileUploadListener fileUploadListener;
    private final String key;
    public VideoToKapsuleRequest(FileUploadListener listener, int totalRequest, int uploadCompleted,String itemID) {
        this.fileUploadListener = listener;
        this.totalRequest = totalRequest;
        this.uploadCompleted = uploadCompleted;
        this.key = itemID;
    }

    protected void handleUploadError(VolleyError error) {
        Log.e(TAG, "VideoToKapsuleRequest#onErrorResponse: ", error);
        // The failure carries the fixed VIDEO_UPLOAD_ERROR description and a null item key.
        this.fileUploadListener.onFileUploadFail(KPointErrorCode.VIDEO_UPLOAD_ERROR.getDescription(), null);

    }
    protected void handleUploadSuccess(String success){
       Log.i("ALEX upload success ",success+uploadCompleted+"   "+totalRequest);
       // Example: an instance built with uploadCompleted 2 and totalRequest 5 reports 3 of 5 on
       // its first success.
       uploadCompleted=uploadCompleted+1;
       fileUploadListener.onFileUploadSuccess(uploadCompleted,totalRequest,key);
    }
    public void submitRequest(KPointConfig config, String url, boolean shouldCache, String filePath, final Map<String, String> params, String fileParamName, int timeout, int socketTimeout){
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleUploadSuccess(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleUploadError(error);
            }
        };
        MultiPartRequest request = new MultiPartRequest(Request.Method.POST, url, shouldCache, filePath, listener, errorListener,timeout,socketTimeout) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse networkResponse) {
                String parsed;
                try {
                    // Decodes the body with the charset named in the response headers; if that
                    // charset is unsupported, it falls back to the platform default charset.
                    parsed = new String( networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers) );
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(networkResponse.data);
                }
                // The success result also carries a cache entry parsed from the response headers.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(networkResponse));

            }

            @Override
            public int compareTo(@NonNull Object o) {
                // Every comparison returns equal, so Volley's queue has no defined order among
                // these requests.
                return 0;
            }
        };
        // A null params map adds no fields; otherwise each entry becomes a string part of the
        // multipart body.
        if(null != params) {
            // This loop variable shadows the key field only inside the loop; the progress listener
            // below still reads the field.
            for(String key: params.keySet()) {
                request.addStringParam(key, params.get(key));
            }
        }
        request.setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalSize) {
                Log.i("ALEX upload","bytes "+bytesUploaded +"  totalsize "+totalSize);
                // Progress is passed through unchanged with this request's key, e.g. 1048576 of
                // 4194304 bytes when a quarter has been sent.
                fileUploadListener.onFileUploadProgress(bytesUploaded,totalSize,key);

            }
        });
        KPointRESTClient client = KPointRESTClient.getInstance();
        client.addToRequestQueue(request);
    }

}
