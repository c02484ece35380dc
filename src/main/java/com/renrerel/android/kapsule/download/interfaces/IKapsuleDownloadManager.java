package com.renrerel.android.kapsule.download.interfaces;

import android.graphics.Bitmap;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;

public interface IKapsuleDownloadManager {

    public void downloadKapsule(Kapsule kapsule, Bitmap bitmap, IKapsuleDownloadListener listener, boolean isOldDownloadData, String deletedCheckSum);

    public int getDownloadProgressFromCPQueueForKapsule(String kapsuleId);

    public boolean isVideoDownloadInQueue(String kapsuleId);

    public void updateInDownloadQueue(Kapsule kapsule, String kapsuleId, int progress, boolean isOffline);

    public boolean isVideoDownloadInProgress(String kapsuleId,boolean isOffline);

    public void removedFromDownloadQueue(Kapsule kapsuleId,boolean cancelDownload);

    public void cancelAllDownloads();
}
