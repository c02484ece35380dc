/*
 * Callbacks for one download's lifecycle: start, integer progress, success, failure and
 * cancellation, with two overloads each for success and failure. Network-availability callbacks,
 * such as the onNetworkUnavailable that GetDownloadUrlRequest calls, are inherited from
 * INetworkListener.
 */
package com.renrerel.android.kapsule.download.listeners;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.INetworkListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;

public interface IKapsuleDownloadListener extends INetworkListener {

    public void onKapsuleDownloadStart(Kapsule kapsule);
    public void onKapsuleDownloadProgress(Kapsule kapsule,int progress);
    public void onKapsuleDownloadSuccess(String kapsuleId, Kapsule kapsule);
    /**
     * GetDownloadUrlRequest reports a parsed download reply through this overload.
     */
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse resp);
    public void onKapsuleDownloadFailed(int code, String message, Kapsule kapsule,boolean showDlgOnFail);
    public void onKapsuleDownloadFailed(KPointErrorCode appcode, Kapsule kapsule, boolean dataDeleted, boolean showDialog);
    public void onKapsuleDownloadCancelled(Kapsule kapsule);
}
