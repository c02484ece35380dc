package com.renrerel.android.kapsule.create.listeners;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.kapsule.create.pojos.MediaApiResponse;
import com.renrerel.android.kapsule.create.pojos.VToKResponse;

/**
 * <p>
 *     Listener interface that is used to notify the user of video to kapsule media configuration request.
 * </p>
 */
public interface MediaConfigListener {

    /**
     * Called when the upload media configuration has been received.
     * @param mediaApiResponse {@link com.renrerel.android.kapsule.create.pojos.MediaApiResponse} response object.
     */
    public void onMediaConfigRecieved(MediaApiResponse mediaApiResponse ) throws KPointApiException;
    /**
     * Receives the parsed response to the POST that sends the uploaded file path. A
     * KPointApiException thrown here is reported back through onMediaConfigFailed with its
     * message.
     */
    public void onMediaConfigPost(VToKResponse vToKResponse) throws KPointApiException;

    /**
     * Notify user when the media configuration request has failed.
     * @param error {@link java.lang.String} error message should contain information to display to the user.
     */
    public void onMediaConfigFailed(String error );
}
