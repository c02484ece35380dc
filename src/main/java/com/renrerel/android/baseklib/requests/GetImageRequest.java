/*
 * Downloads an image with a GET, bounded by width and height, and writes the decoded bitmap to
 * imgPath as a PNG. It then tells the listener, by imageId, whether the image is on disk. A
 * network error and a failed file write both report onLoadImageFailed with the same id, so the
 * listener can match each callback to its own image record.
 */
package com.renrerel.android.baseklib.requests;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.listeners.ILoadImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class GetImageRequest extends AbstractImageRequest {
    private static final String TAG = GetImageRequest.class.getCanonicalName();

    private ILoadImageListener listener;

    /**
     * Destination file; an existing file at this path is replaced on each successful response.
     */
    private final String imgPath;
    private long imageId;

    public GetImageRequest(final ILoadImageListener listener, final String imgPath, final long imageId) {
        this.listener = listener;
        this.imgPath = imgPath;
        this.imageId = imageId;
    }

    @Override
    protected void handleError(final VolleyError error) {
        if (listener == null) {
            return;
        }
        // The message is only logged; the listener gets just the image id.
        String message = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: msg:" + message);
        listener.onLoadImageFailed(imageId);
    }

    @Override
    protected void handleBitmapResponse(final Bitmap response) {
        if (listener == null) {
            return;
        }
        if (response == null) {
            // A null bitmap returns without any callback to the listener.
            return;
        }

        try {
            File file = new File(imgPath);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 here.
            response.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        }
        catch (Exception e) {
            Log.w(TAG, "GetImageReq#onsuccess - " + e.getLocalizedMessage());
            // Any exception while opening, writing or closing the file reports failure and skips
            // the success callback.
            listener.onLoadImageFailed(imageId);
            return;
        }
        Log.i(TAG, "onSuccess: got image");
        listener.onLoadImageSuccess(imageId);
    }

    @Override
    public void submitRequest(final KPointConfig kPointConfig,
                              final String reqUrl,
                              final Map<String, String> params,
                              final int width,
                              final int height,
                              final String reqTag) {
        // width and height are passed to the image request as the maximum decode sizes.
        this.sendImageRequest(kPointConfig,Request.Method.GET, reqUrl, params, width, height, reqTag);
    }


}//end class
