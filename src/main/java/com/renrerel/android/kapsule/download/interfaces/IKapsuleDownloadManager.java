/*
 * Declares the download operations a manager offers: starting a kapsule download with a bitmap,
 * listener, flag and checksum string; querying queue progress and in-queue or in-progress state by
 * kapsule id; updating or removing queue entries; and cancelling every download.
 */
package com.renrerel.android.kapsule.download.interfaces;

import android.graphics.Bitmap;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;

public interface IKapsuleDownloadManager {

    public void downloadKapsule(Kapsule kapsule, Bitmap bitmap, IKapsuleDownloadListener listener, boolean addFordownload, String deletedCheckSum);

    public int getDownloadProgressFromCPQueueForKapsule(String kapsuleId);

    public boolean isVideoDownloadInQueue(String kapsuleId);

    public void updateInDownloadQueue(Kapsule kapsule, String status, int progress, boolean bAll);

    public boolean isVideoDownloadInProgress(String kapsuleId,boolean bAnyKapsule);

    public void removedFromDownloadQueue(Kapsule kapsule,boolean bAll);

    public void cancelAllDownloads();
}
