/*
 * Keeps a one-at-a-time queue of kapsule downloads, stored both as rows in a content provider
 * table and as an in-memory map. downloadKapsule records a "wait" row when needed and appends a
 * KapsuleDownloader to KDList. startNextDownload then starts the head of KDList only when no
 * downloader is active, and marks its row "progress". The manager passes itself to each downloader
 * it starts. Its success, failure and cancel callbacks notify the registered view listeners, drop
 * the kapsule from the table and from KDList, and start the next download. The queue map is
 * re-read from the provider after every write, and the status queries read only that cached map.
 */
package com.renrerel.android.kapsule.download.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.download.helpers.KapsuleDownloader;
import com.renrerel.android.kapsule.download.interfaces.IKapsuleDownloadManager;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <h1>KapsuleDownloadManager</h1>
 * <p>
 * This is Class to manage KPoint Kapsule Downloads.
 * Allows Addition and deletion of multiple
 * Kapsules.
 * {@link KPointConfig}
 *
 */
public class KapsuleDownloadManager implements IKapsuleDownloadManager, IKapsuleDownloadListener {

    private static final String TAG = KapsuleDownloadManager.class.getName();
    public static final String KAPSULE_DOWNLOAD_STATUS_PROGRESSING = "PROGRESSING";
    public static final String KAPSULE_DOWNLOAD_STATUS_SUCCESS = "SUCCESS";
    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static KapsuleDownloadManager _instance;
    private List<IKapsuleDownloadListener> mViewProgressListeners;
    /**
     * Pending downloaders in arrival order. Index 0 is the one startNextDownload starts, and it
     * stays in the list while active until the private removedFromDownloadQueue takes it out.
     */
    private List<KapsuleDownloader> KDList;
    /**
     * Active downloader. null means idle, and that is the only state in which startNextDownload
     * starts another.
     */
    private KapsuleDownloader dwnLoader;
    private KPointConfig config;
    private Boolean isDwnldMgrBusy;
    /**
     * Cached copy of the provider table, keyed by kapsule id. Each value holds "status" and
     * "progress" entries, and the whole map is replaced after every provider write.
     */
    private Map<String, Map<String, Object>> queue;
    private static final int MAX_DOWNLOADREQUEST = 1;

    /**
     * private contructor
     * @param config
     */
    private KapsuleDownloadManager(KPointConfig config) {
        Log.i(TAG, "Created new instance of download manager..");
        this.config = config;
        isDwnldMgrBusy = false;
        queue = new HashMap<String, Map<String, Object>>();
        KDList = new ArrayList<>();
        // A synchronized list, but the add, remove and copy steps below also lock it explicitly so
        // each compound step is atomic.
        mViewProgressListeners = Collections.synchronizedList(new ArrayList<IKapsuleDownloadListener>());
    }

    /**
     * The config argument is used only on the first call, and later calls return the existing
     * instance unchanged. The static synchronized lock stops two threads from each building an
     * instance.
     */
    synchronized public static KapsuleDownloadManager getInstance(KPointConfig config) {
        if (_instance != null)
            return _instance;
        _instance = new KapsuleDownloadManager(config);
        return _instance;
    }

    /**
     * Inserts one row for the kapsule, then re-reads the whole table so the cached queue includes
     * it.
     */
    private void saveDownloadQueueToCP(String kapsuleId, String status, int progress) {
        ContentValues values = new ContentValues();
        values.put("kapsuleId", kapsuleId);
        values.put("status", status);
        values.put("progress", progress);
        config.getApplicationContext().getContentResolver().insert(KPointContentProvider.DQ_CONTENT_URI, values);
        // Fetch and update the queue variable..
        queue = readDownloadQueueFromCP();
    }

    /**
     * Builds a fresh map from every row of the download queue table. If two rows share a kapsule
     * id, the row read last wins, because put overwrites.
     */
    public Map<String, Map<String, Object>> readDownloadQueueFromCP(){
        Map<String, Map<String, Object>> _queue = new HashMap<>();
        int iKapsuleId, iStatus, iProgress, iErrorIndex, iErrorCode;
        ContentResolver contentResolver = config.getApplicationContext().getContentResolver();
        String KapsuleId, Status;
        int Progress;
        String[] projection = KPointContentProvider.downloadQueueColumns;
        Cursor cursor = contentResolver.query(KPointContentProvider.DQ_CONTENT_URI, projection, null, null, null, null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Fixed column positions in the download queue projection
            iKapsuleId = 1;
            iStatus = 2;
            iProgress = 3;
            iErrorIndex = 5;
            iErrorCode = 4;

            KapsuleId = cursor.getString(iKapsuleId);
            Status = cursor.getString(iStatus);
            Progress = cursor.getInt(iProgress);
            cursor.getInt(iErrorIndex);
            cursor.getInt(iErrorCode);

            // Advancing here is harmless, because this row's values were already copied into
            // locals.
            cursor.moveToNext();
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("status", Status);
            entry.put("progress", Progress);
            _queue.put(KapsuleId, entry);
        }
        cursor.close();
        // update the Queue..
        queue = _queue;
        return _queue;
    }

    @Override
    public void updateInDownloadQueue(Kapsule kapsule, String status, int progress, boolean bAll) {
        // contentresolver to the ContentProvider
        String url, kapsuleId;
        // Any parameter for selectionArgs ?
        String[] selectionArgs = null;
        ContentValues values = new ContentValues();

        url = "content://com.renrerel.android.provider/downloads";
        kapsuleId = null;
        if (!bAll) {
            kapsuleId = kapsule.getKapsule_id();
            url += "/" + kapsuleId;
            values.put("kapsuleId", kapsuleId);
            values.put("status", status);
            if (progress != -1)
                values.put("progress", progress);
        }
        else {
            // Update all records..
            values.put("status", status);
        }
        if (config.getApplicationContext().getContentResolver().update(Uri.parse(url), values, null, selectionArgs) == 0) {
            Log.i(TAG, "updateEntryInDownloadQueue: Failed to update " + ((bAll) ? "all entries" : kapsuleId));
        } else {
            Log.i(TAG, "updateEntryInDownloadQueue: updated successfully " + ((bAll) ? "all entries" : kapsuleId));
        }
        // Fetch and update the queue variable..
        queue = readDownloadQueueFromCP();
    }

    /**
     * Deletes one row through the id URI, or every row through the base URI when bAll is set. In
     * that case kapsule is not read, which is why cancelAllDownloads can pass null.
     */
    @Override
    public void removedFromDownloadQueue(Kapsule kapsule, boolean bAll) {
        // contentresolver to the ContentProvider
        String url, kapsuleId;
        // Any parameter for selectionArgs ?
        String[] selectionArgs = null;

        url = "content://com.renrerel.android.provider/downloads";
        kapsuleId = null;
        if (!bAll) {
            kapsuleId = kapsule.getKapsule_id();
            url += "/" + kapsuleId;
        }
        if (config.getApplicationContext().getContentResolver().delete(Uri.parse(url), null, null) == 0) {
            Log.i(TAG, "removedEntryFromDownloadQueue: Failed to remove " + ((bAll) ? "all" : kapsuleId));
        } else {
            Log.i(TAG, "removedEntryFromDownloadQueue: removed successfully " + ((bAll) ? "all entries" : kapsuleId));
        }
        queue = readDownloadQueueFromCP();
    }


    /**
     * Null is ignored and duplicates are kept, so a listener added twice is notified twice.
     */
    public void addDownloadProgressOnViewListener(IKapsuleDownloadListener progressOnViewListener) {
        if (progressOnViewListener == null) {
            return;
        }

        synchronized (mViewProgressListeners) {
            mViewProgressListeners.add(progressOnViewListener);
        }
    }

    /**
     * Removes one occurrence of the listener, so a listener added twice needs two calls to be
     * dropped.
     */
    public void removeProgressOnViewListener(IKapsuleDownloadListener progressOnViewListener) {
        if (progressOnViewListener == null) {
            return;
        }

        synchronized (mViewProgressListeners) {
            if (mViewProgressListeners.contains(progressOnViewListener)) {
                mViewProgressListeners.remove(progressOnViewListener);
            }
        }
    }

    /**
     * <h1>downloadKapsule</h1>
     * It initiates kapsule download.
     * <p>
     *
     * @param kapsule         The Kapsule Object.
     * @param bitmap          Bitmap of the kapsule (not used).
     */
    public void downloadKapsule(Kapsule kapsule, Bitmap bitmap
                                , IKapsuleDownloadListener listener, boolean addFordownload, String contentProvider) {
        // Re-reads the provider first, so the decision below uses the stored state rather than a
        // stale cache.
        if (kapsule == null) {
            return;
        }

        KapsuleDownloader tempdwnldr;
        int index;
        MauManager mau = MauManager.getInstance();
        queue = readDownloadQueueFromCP();
        String kapsuleId = kapsule.getKapsule_id();
        boolean bKapsuleExists = queue.containsKey(kapsuleId);
        Map<String, Object> vrec = queue.get(kapsuleId);
        // Defaults used when the kapsule has no row: status "wait", progress 0.
        String vStatus = "wait";
        int vProgress = 0;
        if (bKapsuleExists && vrec != null) {
            vStatus = (String) vrec.get("status");
            vProgress = (int) vrec.get("progress");
        }
        // A row already in "progress" is left alone. A missing row gets a "wait" row and a new
        // downloader. A row with any other status gets neither here.
        if (addFordownload) {
            // Save in the local DB.
            if (bKapsuleExists && vStatus.equalsIgnoreCase("progress")) {
                // Do nothing..
            } else if (!bKapsuleExists) {
                // create new record..
                saveDownloadQueueToCP(kapsuleId, "wait", 0);
                // create a KD object and start download..
                tempdwnldr = new KapsuleDownloader(mau.getDownloadManager(), mau, mau.buildRenderersFactory(true), config, listener, kapsule, vProgress, contentProvider, null, "240");
                KDList.add(tempdwnldr);
            }
        }
        // Whatever happened above, this ensures KDList holds a downloader for the kapsule, matched
        // by id ignoring case. Example: a new "k1" with addFordownload set gets one appended
        // above, the loop finds it, and no second one is added. With addFordownload false, a
        // kapsule that is not listed still gets a downloader, starting from its stored progress.
        index = 0;
        for (; index<KDList.size(); index++) {
            tempdwnldr = KDList.get(index);
            if (tempdwnldr.getKapsuleObj().getKapsule_id().equalsIgnoreCase(kapsule.getKapsule_id())) {
                break;
            }
        }
        if (index == KDList.size())
            KDList.add(new KapsuleDownloader(mau.getDownloadManager(), mau, mau.buildRenderersFactory(true), config, listener, kapsule, vProgress, contentProvider, null,"240"));
        // Starts the download only if nothing is active, otherwise the kapsule waits its turn in
        // KDList.
        startNextDownload();
    }

    /**
     * Reads only the cached map. With bAnyKapsule set and a null id, it scans for any entry whose
     * status is "progress". In every other case it checks the given id alone, including when
     * bAnyKapsule is set with a non-null id.
     */
    public boolean isVideoDownloadInProgress(String vKapsuleId, boolean bAnyKapsule) {
        boolean bReturnFlag;
        bReturnFlag = false;
        if ((queue != null) && (queue.size() != 0)) {
            if (bAnyKapsule && (vKapsuleId == null)) {
                // search by value..
                Iterator<Map.Entry<String, Map<String, Object>>> iterator = queue.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Map<String, Object>> entry = iterator.next();
                    if (((String) entry.getValue().get("status")).equalsIgnoreCase("progress")) {
                        bReturnFlag = true;
                        break;
                    }
                }
            } else {
                if (queue.containsKey(vKapsuleId)) {
                    bReturnFlag = ((String) queue.get(vKapsuleId).get("status")).equalsIgnoreCase("progress");
                }
            }
        }
        return bReturnFlag;
    }

    /**
     * True for any queued id, whatever its status.
     */
    public boolean isVideoDownloadInQueue(String vKapsuleId) {
        boolean bReturnFlag;
        bReturnFlag = false;
        if ((queue != null) && (queue.size() != 0)) {
                bReturnFlag = queue.containsKey(vKapsuleId);
        }
        return bReturnFlag;
    }

    /**
     * Returns 0 when the kapsule has no entry in the cached map.
     */
    public int getDownloadProgressFromCPQueueForKapsule(String vKapsuleId) {
        int vProgress = 0;
        if ((queue != null) && queue.containsKey(vKapsuleId)) {
            Map<String, Object> vItem = queue.get(vKapsuleId);
            if (vItem != null) {
                vProgress = (int) vItem.get("progress");
            }
        }
        return vProgress;
    }

    /*********************************
     * Callbacks from IKapsuleDownloadListener
     **********************************/

    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {
    }

    /**
     * Listeners are called on a copy of the list, so a listener that removes itself during the
     * callback does not disturb the loop. The lock is reentrant, so such a removal on the same
     * thread does not block. The kapsule is then dropped from the table and from KDList, and the
     * next download is started.
     */
    public void onKapsuleDownloadSuccess(String kapsuleId, Kapsule kapsule) {
        if (mViewProgressListeners != null) {
            synchronized (mViewProgressListeners) {
                ArrayList<IKapsuleDownloadListener> listeners;
                listeners = new ArrayList<IKapsuleDownloadListener>(mViewProgressListeners);
                for (IKapsuleDownloadListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onKapsuleDownloadSuccess(kapsuleId, kapsule);
                }
            }
        }
        removedFromDownloadQueue(kapsule);
        try {
            startNextDownload();
        } catch (KPointApiException e) {
            Log.e(TAG, "onKapsuleDownloadSuccess - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode error, Kapsule kapsule,
                                        boolean notificationFlag, boolean retry) {
        // Forwards the error's code and description. notificationFlag is not passed on.
        onKapsuleDownloadFailed(error.getCode(), error.getDescription(), kapsule, retry);
    }

    public void onKapsuleDownloadFailed(int errorCode, String errorMessage,
                                        Kapsule kapsule, boolean retry) {
        if (mViewProgressListeners != null) {
            synchronized (mViewProgressListeners) {
                ArrayList<IKapsuleDownloadListener> listeners;
                listeners = new ArrayList<IKapsuleDownloadListener>(mViewProgressListeners);
                for (IKapsuleDownloadListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onKapsuleDownloadFailed(errorCode, errorMessage, kapsule, retry);
                }
            }
        }
        // For the in-progress and in-queue codes, and for max-limit-reached, the kapsule stays
        // queued and no new download is started. Any other code removes it and moves on to the
        // next one.
        if (errorCode != KPointErrorCode.OKAP_DOWNLOAD_IN_PROGRESS.getCode() &&
                errorCode != KPointErrorCode.OKAP_DOWNLOAD_IN_QUEUE.getCode()) {
            if (errorCode != KPointErrorCode.OKAP_DOWNLOAD_MAX_LIMIT_REACHED.getCode()) {
                removedFromDownloadQueue(kapsule);
                try {
                    Log.i(TAG, "Scheduling next download..");
                    startNextDownload();
                } catch (KPointApiException e) {
                    Log.e(TAG, "onKapsuleDownloadFailed - " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Deletes the kapsule's row and clears dwnLoader when it is the active one, so
     * startNextDownload can start the next download. It then removes the first KDList entry with a
     * matching id, ignoring case.
     */
    private void removedFromDownloadQueue(Kapsule aKapsuleToRemove) {
        int index;

        removedFromDownloadQueue(aKapsuleToRemove, false);
        // Remove from Downloader queue..
        // clear the current downloader, if matching..
        if ((dwnLoader != null) && (dwnLoader.getKapsuleObj() != null) && dwnLoader.getKapsuleObj().getKapsule_id().equalsIgnoreCase(aKapsuleToRemove.getKapsule_id()))
            dwnLoader = null;
        if (KDList.size() == 0)
            return;
        index = 0;
        for (; index<KDList.size(); index++) {
            if (KDList.get(index).getKapsuleObj().getKapsule_id().equalsIgnoreCase(aKapsuleToRemove.getKapsule_id()))
                break;
        }
        if (index == KDList.size())
            return;
        if (KDList.size() == 0)
            return;
        KDList.remove(index);
    }

    /**
     * Notifies the listeners on a copy of the list, then removes the kapsule and starts the next
     * download, as on success.
     */
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {
        if (mViewProgressListeners != null) {
            synchronized (mViewProgressListeners) {
                ArrayList<IKapsuleDownloadListener> listeners;
                listeners = new ArrayList<IKapsuleDownloadListener>(mViewProgressListeners);
                for (IKapsuleDownloadListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onKapsuleDownloadCancelled(kapsule);
                }
            }
        }
        removedFromDownloadQueue(kapsule);
        try {
            startNextDownload();
        } catch (KPointApiException e) {
            Log.e(TAG, "onKapsuleDownloadCancelled - " + e.getLocalizedMessage());
        }
    }

    /**
     * Only kapsules present in the cached map are handled. The status is first set to "progress"
     * in the cache, so the in-progress check below passes. Example: progress 55 for "k1" stores
     * status progress and progress 55 in the cache and in the provider, and updateInDownloadQueue
     * then re-reads the map.
     */
    public void onKapsuleDownloadProgress(Kapsule kapsule, int progressInCount) {
        // Update database with progress..
        if (queue.containsKey(kapsule.getKapsule_id())) {
            if (!((String) queue.get(kapsule.getKapsule_id()).get("status")).equalsIgnoreCase("progress")) {
                // set progress status to map..
                Map<String, Object> dbrec = queue.get(kapsule.getKapsule_id());
                dbrec.put("status", "progress");
                queue.put(kapsule.getKapsule_id(), dbrec);
            }
        }
        if (isVideoDownloadInProgress(kapsule.getKapsule_id(), false)) {
            Map<String, Object> dbrec = queue.get(kapsule.getKapsule_id());
            dbrec.put("progress", progressInCount);
            queue.put(kapsule.getKapsule_id(), dbrec);
            updateInDownloadQueue(kapsule, "progress", progressInCount, false);
            if (mViewProgressListeners != null) {
                synchronized (mViewProgressListeners) {
                    ArrayList<IKapsuleDownloadListener> listeners;
                    listeners = new ArrayList<IKapsuleDownloadListener>(mViewProgressListeners);
                    for (IKapsuleDownloadListener listener : listeners) {
                        if (listener == null) {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every row and empties KDList, then cancels the active downloader and marks the
     * manager idle. No listener is notified from this method.
     */
    @Override
    public void cancelAllDownloads() {
        removedFromDownloadQueue(null, true);
        KDList.clear();
        if ((dwnLoader != null) && dwnLoader.getKapsuleObj() != null) {
            dwnLoader.cancelTask();
            dwnLoader = null;
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * With an empty KDList, the cancelled callback is fired directly, which notifies listeners,
     * deletes the row and tries the next download. An id that is not in the list is ignored. A
     * found downloader is cancelled but stays in KDList here. Only dwnLoader is cleared, if it
     * matches.
     */
    public void cancelTask(Kapsule aKapsule) {
        int index;
        if (KDList.size() == 0) {
            onKapsuleDownloadCancelled(aKapsule);
            return;
        }
        index = 0;

        for (; index<KDList.size(); index++) {
            if (KDList.get(index).getKapsuleObj().getKapsule_id().equalsIgnoreCase(aKapsule.getKapsule_id()))
                break;
        }
        if (index == KDList.size())
            return;
        KDList.get(index).cancelTask();
        if ((dwnLoader != null) && (dwnLoader.getKapsuleObj() != null) && dwnLoader.getKapsuleObj().getKapsule_id().equalsIgnoreCase(aKapsule.getKapsule_id()))
            dwnLoader = null;
    }

    /**
     * Runs at most one download at a time. The head of KDList is started, and its row is marked
     * "progress" with progress 0.
     */
    private void startNextDownload() {
        if (dwnLoader == null) {
            if (KDList == null)
                return;
            if (KDList.size() == 0)
                return;
            dwnLoader = KDList.get(0);
            dwnLoader.startDownload(this);
            updateInDownloadQueue(dwnLoader.getKapsuleObj(), "progress", 0, false);
        }
    }

    /**
     * This response-based success callback does nothing. Completion is handled by the (String,
     * Kapsule) overload.
     */
    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse kapsuleDownloadResponse) {

    }
}
