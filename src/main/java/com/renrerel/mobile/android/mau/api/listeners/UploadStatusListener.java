/*
 * Callbacks for upload status items: cancel the upload at a list position, or pause or resume one.
 */
package com.renrerel.mobile.android.mau.api.listeners;

import com.renrerel.android.baseklib.pojos.UploadStatus;

public interface UploadStatusListener {
    public void onCancelUploadSelected(UploadStatus status, int position);
    public void onPausedUploadSelected(UploadStatus status);
    public void onResumeUploadSelected(UploadStatus status);
}
