/*
 * Drives the offline download of one Kapsule. It fetches the Kapsule record and thumbnail, then
 * asks the server for an offline HLS package URL and hands that URL to the media DownloadManager.
 * At the same time it gathers bookmarks, comments, quiz, transcript, annotations and metadata into
 * one JSON object that is saved beside the media. The class is the listener for every request it
 * submits, so control moves from startDownload(listener) through getKapsuleAndBitmap,
 * onKapsuleInfoSuccess, startDownload(), getOfflineUrl and onKapsuleDownloadSuccess, each step
 * fired by the previous request's callback. Shared fields such as kapsule, config, the successAPI
 * and imageCount counters and the cancelled flag carry state between callbacks. Results go to two
 * listeners, and failures end in cleanup, which clears kapsule, config and both listeners.
 */
package com.renrerel.android.kapsule.download.helpers;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Assertions;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointAnalyticsManager;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.IKPointKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointStorageManagerListener;
import com.renrerel.android.baseklib.listeners.ILoadImageListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.GetImageRequest;
import com.renrerel.android.baseklib.requests.GetKapsuleRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.android.kapsule.download.requests.GetDownloadUrlRequest;
import com.renrerel.android.kapsule.view.helpers.KapsuleArtifactsHelper;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.requests.GetKapsulePlaybackProxyRequest;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.core.DownloadTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements six listener interfaces so that each request it builds can pass this instance as its
 * callback; callbacks that the download path does not use are left empty.
 */
public class KapsuleDownloader implements IKapsuleDownloadListener, IKPointStorageManagerListener, IKPointKapsuleListener, ILoadImageListener, IKapsuleArtifactsListener, IKapsuleViewListener {

    /**
     * Passed unchanged to DownloadTracker.toggleDownload when a fresh download is started.
     */
    final RenderersFactory renderersFactory;
    /**
     * HLS quality from the constructor; getOfflineUrl sends it with "p" appended, and
     * saveKapsuleJson stores it on the kapsule row.
     */
    private final String resolution;
    private final FragmentManager fragmentManager;
    private static final String TAG = KapsuleDownloader.class.getCanonicalName();
    private IMauManager mauManager;
    private KPointConfig config;
    /**
     * True from startDownload() until a failure, a network loss or cleanup;
     * startDownload(listener) throws OKAP_DOWNLOAD_IN_PROGRESS while it is set.
     */
    private Boolean isDownloadingKapsule;
    /**
     * downloadListener comes from the constructor, and downloadMgr from startDownload(listener) or
     * setDownloadMgr; both receive start, success, failure and cancel notices, each checked for
     * null where it is used.
     */
    private IKapsuleDownloadListener downloadListener, downloadMgr;
    private Kapsule kapsule;
    /**
     * Decided in startDownload(listener). It is true when a zip for this kapsule already exists
     * and the stored row has no download timestamp. A resume reuses the stored row, token and
     * artifacts instead of fetching them again.
     */
    private boolean isResumeRequest = false;
    private Timer mkeepSessionAliveTimer;
    private DownloadTracker downloadTracker;
    /**
     * Created on the first STATE_DOWNLOADING event; the no-argument Handler constructor binds it
     * to the Looper of the thread delivering that event.
     */
    private Handler handler;
    private DownloadManager downloadManager;
    /**
     * Set when a fresh DownloadManager download is started. It is cleared after the first
     * completion or failure report, and on cancel, on failure, or when update finds the download
     * gone, so each outcome is reported at most once.
     */
    private boolean toShowSuccessDialogOnlyOnce;
    /**
     * At most one registration is kept: it is replaced before a new one is added and removed in
     * cleanup.
     */
    private DownloadManager.Listener downloadStateListener;

    /**
     * Only stores state; nothing is requested until startDownload(listener) is called.
     * resumePosition lands in progress.
     */
    public KapsuleDownloader(DownloadManager downloadManager, IMauManager mauManager, RenderersFactory renderersFactory, KPointConfig config, IKapsuleDownloadListener downloadListener, Kapsule localKapsule, int resumePosition, String token, FragmentManager fragmentManager, String HLSQuality) {
        this.config = config;
        this.isDownloadingKapsule = false;
        this.downloadListener = downloadListener;
        this.progress=resumePosition;
        this.kapsule=localKapsule;
        this.accessToken=token;
        this.fragmentManager = fragmentManager;
        this.mauManager = mauManager;
        this.renderersFactory = renderersFactory;
        this.downloadManager = downloadManager;
        cancelled = false;
        resolution =  HLSQuality;

    }

    private int progress = 0;
    /**
     * Set by cancelTask and by the first failure message. Later failures then only clean up, and
     * the success callbacks delete the stored kapsule instead of reporting.
     */
    private boolean cancelled = false;
    /**
     * Accumulates the raw text of every fetched artifact in arrival order.
     */
    private String CompleteString = "";
    /**
     * Null until onKapsuleDownloadSuccess creates it for a fresh download; the metadata and
     * artifact callbacks each add one or more string-valued keys.
     */
    JSONObject artifactsJson = null;
    /**
     * Counts metadata and artifact success callbacks; the JSON is saved when the count is exactly
     * 5.
     */
    private int successAPI = 0;
    private String accessToken;
    /**
     * Counts saved images (thumbnail and bookmark images) for the zip trigger in
     * onLoadImageSuccess.
     */
    private int imageCount = 0;
    private int totalBookmark;
    /**
     * Local paths of the bookmark images, added before each image request so the zip list is
     * complete once all images arrive.
     */
    private ArrayList<String> fileToZip = new ArrayList<String>();

    public GetDownloadUrlRequest createDownloadUrlTask() {
        return new GetDownloadUrlRequest(this);
    }

    public GetKapsuleRequest createGetKapsuelTask(boolean shouldDecrypt) {
        return new GetKapsuleRequest(this, shouldDecrypt);
    }

    /**
     * Marks the run cancelled and suppresses the pending success report before notifying the
     * listeners and deleting stored files through onKapsuleDownloadCancelled.
     */
    public void cancelTask() {
        cancelled=true;
        toShowSuccessDialogOnlyOnce = false;
        onKapsuleDownloadCancelled(kapsule);
    }


    /**
     * Pings the analytics session while a download runs. An existing timer is cancelled first, so
     * restarting never leaves two timers firing.
     */
    private void initKeepSessionAliveTimer() {
        //keep session alive
        Log.i(TAG, "initKeepSessionAliveTimer# initializing session timer for video download");
        if (mkeepSessionAliveTimer != null) {
            mkeepSessionAliveTimer.cancel();
            mkeepSessionAliveTimer = null;
        }
        mkeepSessionAliveTimer = new Timer();
        // First touch runs immediately (delay 0), then repeats every 90000 ms, that is every 90
        // seconds, on the Timer's own thread.
        mkeepSessionAliveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                KPointAnalyticsManager.getInstance().touchKPointSessionID(config);
            }
        }, 0, 90000);
    }

    private void destroyKeepSessionAliveTimer() {
        if (mkeepSessionAliveTimer != null) {
            mkeepSessionAliveTimer.cancel();
            mkeepSessionAliveTimer = null;
            Log.i(TAG, "destroyKeepSessionAliveTimer# destroying session timer for video download");
        }
    }

    /**
     * Stops the session timer before anything else, so every failure path that deletes the kapsule
     * also stops the pings, even when kapsule is null; storage errors are only logged.
     */
    private void deletekapsule() {
        destroyKeepSessionAliveTimer();
        if(kapsule == null){
            Log.w(TAG, "deletekapsule: kapsule object is null" );
            return;
        }
        IKPointStorageManager storageManager = KPointStorageManager.getInstance(this.config);
        try {
            storageManager.deleteKapsule(kapsule);
        } catch (Exception e) {
            Log.e(TAG, "deletekapsule: " + e.getStackTrace() );
        }
    }


    /**
     * Requests one bookmark image and records where it will be saved; the result arrives at
     * onLoadImageSuccess or onLoadImageFailed.
     */
    private void getBookMarkImage(KapsuleBookmark bookmark) {
        IKPointStorageManager storageManager = KPointStorageManager.getInstance(this.config);
        String strImgURL = bookmark.getThumbnail_Url();
        try {
            // When the kapsule itself has no thumbnail URL, the bookmark's own URL is replaced by
            // the kapsule's "/thumbnail" endpoint.
            if (kapsule.getThumbnail_url() == null) {
                String url = config.getKPointRESTUrlManager().getKapsuleURL(kapsule.getKapsule_id());
                strImgURL = url + "/thumbnail";
            }
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        long imageId = -1;

        String bookmarDir = null;
        try {
            // Target path is the bookmark directory plus "/<bookmarkId>.jpg"; if the directory
            // lookup fails, the path stays null and is not added to fileToZip.
            bookmarDir = storageManager.getKapsuleBookmarDir(kapsule)+"/"+bookmark.getBookmarkId()+".jpg";
            fileToZip.add(bookmarDir);
        } catch (KPointApiException e) {
            e.printStackTrace();

        }

        Map<String, String> params = new HashMap<String, String>();
        if (accessToken != null)
            params.put("xt", accessToken);

        // The access token, when present, is sent as the "xt" query parameter, as for every
        // request this class makes.
        new GetImageRequest(this, bookmarDir, imageId).submitRequest(config, strImgURL, params, 0, 0, null);
    }

    /**
     * Writes the gathered artifact JSON through the storage manager, using the current kapsule id
     * for both id arguments.
     */
    private void saveFileToStorage(JSONObject finalObj, Kapsule kapsule1) {
        try {
            IKPointStorageManager storageManager = KPointStorageManager.getInstance(this.config);
            storageManager.saveMiniOkapFile(getLocalKapsule().getKapsule_id(), finalObj.toString(), getLocalKapsule().getKapsule_id());
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }


    private Kapsule getLocalKapsule() {
        return kapsule;
    }

    /**
     * Uses an equality test, so the save happens once, on the fifth success callback in whatever
     * order they arrive; further callbacks push the count past 5 and never save again.
     */
    private void saveIfAllInfoDownloaded() {
        if (successAPI == 5) {
            saveFileToStorage(artifactsJson,kapsule);
        }
    }

    @SneakyThrows
    public void getKapsule(boolean shouldDecrypt) {
        if (kapsule == null || kapsule.getKapsule_id() == null) {
            Log.e(TAG, "getKapsule: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }
        String url = config.getKPointRESTUrlManager().getKapsuleURL(kapsule.getKapsule_id());
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getKapsule(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        Map<String, String> params = new HashMap<String, String>();
        if (accessToken != null)
            params.put("xt", accessToken);
        // shouldDecrypt is false for the record fetch at the start of a download and true for the
        // copy fetched alongside the artifacts.
        this.createGetKapsuelTask(shouldDecrypt).submitRequest(config, url, params, null);

    }

    /**
     * Saves the kapsule thumbnail as thumb.jpg in the kapsule list directory, using the
     * "/thumbnail" endpoint when no thumbnail URL is set; a success adds one to imageCount.
     */
    public void getBitmap() {

        IKPointStorageManager storageManager = KPointStorageManager.getInstance(config);
        String strImgURL = kapsule.getThumbnail_url();
        if (kapsule.getThumbnail_url() == null) {
            String url = config.getKPointRESTUrlManager().getKapsuleURL(kapsule.getKapsule_id());
            strImgURL = url + "/thumbnail";
        }
        long imageId = -1;

        String KapsuleListDir = storageManager.getKapsuleListDir(kapsule).toString();
        String thumbDir = KapsuleListDir+"/thumb.jpg";

        Map<String, String> params = new HashMap<String, String>();
        if (accessToken != null)
            params.put("xt", accessToken);

        new GetImageRequest(this, thumbDir, imageId).submitRequest(config, strImgURL, params, 0, 0, null);
    }

    /**
     * On resume it reloads the kapsule row from the content provider, fetches the thumbnail only
     * if thumb.jpg is missing, and calls onKapsuleInfoSuccess directly, skipping the network
     * fetch. On a fresh start the record and thumbnail requests run together, and the download
     * continues when the record arrives.
     */
    public void getKapsuleAndBitmap(Kapsule kapsuleObj, boolean isResume) {
        isResumeRequest=isResume;


        if (isResume) {
            kapsule = CPHelper.readkapsuleFromProvider(kapsule.getKapsule_id(),config);
            IKPointStorageManager storageManager = KPointStorageManager.getInstance(config);
            String KapsuleListDir = storageManager.getKapsuleListDir(kapsule).toString();
            String thumbDir = KapsuleListDir+"/thumb.jpg";

            if(!storageManager.isFileExistsAtPath(thumbDir)){
                getBitmap();
            }
            onKapsuleInfoSuccess(kapsule);
        } else {
            getKapsule(false);
            getBitmap();
        }

    }

    /**
     * Asks the server for the offline package URL; the response arrives at
     * onKapsuleDownloadSuccess(KapsuleDownloadResponse). Each error path stops the session timer
     * before throwing, and startDownload() turns the exception into a failure message.
     */
    public void getOfflineUrl() throws KPointApiException {
        if (kapsule == null) {
            Log.e(TAG, "getOfflineUrl: kapsule object is null");
            destroyKeepSessionAliveTimer();
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }
        Log.i(TAG, "lllllkkk Getting offline bundle url for "+kapsule.getKapsule_id() );
        String url = config.getKPointRESTUrlManager().getKapsuleURL(kapsule.getKapsule_id());
        url += "/offline";
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getOfflineUrl(): url string is null");
            destroyKeepSessionAliveTimer();
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", config.getKPointAppId());
        params.put("device_id", config.getAndroidDeviceId());
        params.put("type", "hls");
        // For example, a resolution of "480" is sent as res=480p.
        params.put("res", resolution+"p");
         if (accessToken != null)
            params.put("xt", accessToken);
        String downloadToken = kapsule.getDownloadToken();
        // The token saved on the row by the first attempt is sent only on a resume, and only when
        // it is non-empty.
        if (isResumeRequest && downloadToken != null && downloadToken.length() > 0)
            params.put("download_token", downloadToken);
        this.createDownloadUrlTask().submitRequest(config, url, params, null);

    }

    public Kapsule getKapsuleObj() {
        return kapsule;
    }

    /**
     * Get the KapsulePlayback Info
     */
    @SneakyThrows
    public void getKapsulePlaybackInfo(Kapsule kapsule) {
        if (kapsule == null) {
            Log.e(TAG, "getKapsulePlaybackInfo: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }
        String url = config.getKPointRESTUrlManager().getKPointKapsulePlaybackInfoUrl(kapsule.getKapsule_id());
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getKapsulePlaybackProxy: url string is null");
            return;

        }
        Log.i(TAG, "getKapsulePlaybackProxy: getting proxy ");
        Map<String, String> params = new HashMap<String, String>();
        String deviceID = config.getAndroidDeviceId();
        if (deviceID != null) {
            params.put("kpointgid", deviceID);
        }
        params.put("browser_version", "5.1.130008");
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        GetKapsulePlaybackProxyRequest getKapsulePlaybackProxyRequest = new GetKapsulePlaybackProxyRequest(this, true, "true");
        getKapsulePlaybackProxyRequest.submitRequest(config, url, params, "kv-req", Request.Priority.HIGH);
    }

    /**
     * Entry point for a download. It rejects a concurrent run, sends the start notice, decides
     * between a resume and a fresh start from the stored row, then loads the kapsule and
     * thumbnail. A null kapsule returns without any notice.
     */
    @SneakyThrows
    public void startDownload(IKapsuleDownloadListener kapsuleDownloadListener) {

        if (kapsule == null) {
            return;
        }

        if (isDownloadingKapsule) {
            throw new KPointApiException(KPointErrorCode.OKAP_DOWNLOAD_IN_PROGRESS);
        }
        if (downloadListener != null) {
            downloadListener.onKapsuleDownloadStart(this.kapsule);
        }
        if (downloadMgr != null) {
            downloadMgr.onKapsuleDownloadStart(this.kapsule);
        }
        Kapsule dbKapsuleObj;
        dbKapsuleObj = CPHelper.readkapsuleFromProvider(kapsule.getKapsule_id(), this.config);

        IKPointStorageManager storageManager = KPointStorageManager.getInstance(this.config);
        if (dbKapsuleObj != null) {
            // Example: a stored row with a zip on disk and download timestamp 0 is resumed. A row
            // whose timestamp is greater than 0 (written by onValidateOfflineSuccess after a
            // completed download) is deleted and fetched from scratch, even if its zip exists.
            boolean isZipExists = storageManager.isFileExistsAtPath(storageManager.getKapsuleZipPath(dbKapsuleObj));
            if (isZipExists) {
                isResumeRequest = true;
            }
            if (dbKapsuleObj.getDownload_timestampe() > 0) {
                deletekapsule();
                isResumeRequest = false;
            }
        }
        // The start notices above went to whatever downloadMgr was set before this call; from here
        // on, the listener passed in receives the events.
        this.downloadMgr = kapsuleDownloadListener;
        getKapsuleAndBitmap(kapsule, isResumeRequest);

    }

    private void checkIfCanDownload() {
        startDownload();
    }

    /**
     * Second phase, reached from onKapsuleInfoSuccess once the record is known. It marks the run
     * active and starts the keepalive before requesting the offline URL, so the failure path must
     * undo both.
     */
    public void startDownload() {

        if (kapsule == null) {
            Log.e(TAG, "startDownload: kapsule is null");
            return;
        }
        initKeepSessionAliveTimer();
        this.isDownloadingKapsule = true;

        try {
            getOfflineUrl();
        } catch (KPointApiException e) {
            this.isDownloadingKapsule = false;
            destroyKeepSessionAliveTimer();
            Log.e(TAG, "startDownload: failed to start download:" + kapsule.getKapsule_id(), e);
            sendKapsuleDownloadFailedMessage(e.getMessage(), true);
        }


    }

    /**
     * Asks the storage manager to validate the finished bundle, passing this instance as the
     * listener for the outcome; any exception only stops the timer and is logged.
     */
    private void checkValidityOfOKAPBundle() {
        //validate offline bundle
        if (kapsule == null) {
            Log.e(TAG, "copyMediaToInternalStorage: kapsule object is null");
            destroyKeepSessionAliveTimer();
            return;
        }

        IKPointStorageManager storageManager = KPointStorageManager.getInstance(config);
        try {
            storageManager.validateOfflineBundleForKapsuleDownload(kapsule, this);
        } catch (KPointApiException e1) {
            Log.e(TAG, "copyMediaToInternalStorage: ", e1);
            destroyKeepSessionAliveTimer();
        }
    }

    /**
     * A kapsule without a display name is not stored at all. Otherwise the fixed offline HLS key
     * and the chosen resolution are set before the row is inserted into the content provider.
     */
    private void saveKapsuleJson() {
        if (kapsule == null || kapsule.getDisplayname() == null || kapsule.getDisplayname().length() == 0) {
            Log.e(TAG, "saveKapsuleJson: kapsule or displayname is null or empty" );
            destroyKeepSessionAliveTimer();
            return;
        }
        kapsule.setOfflineHLSKey("xxxx");
        kapsule.setResolution(this.resolution);
        CPHelper.insertKapsuleObjectInCP(kapsule,config);
    }

    /**
     * Deletes stored files, then reads and sets cancelled in one step. If the run was already
     * cancelled, the listeners hear nothing more; otherwise both are told once. Either way cleanup
     * runs, which clears the listeners, so a later failure cannot report again.
     */
    private void sendKapsuleDownloadFailedMessage(String error, boolean showDialog) {
        deletekapsule();
        boolean isCancelled = cancelled;
        cancelled = true;
        if (isCancelled) {
            cleanup();
            return;
        }
        if (downloadListener != null) {
            downloadListener.onKapsuleDownloadFailed(-1, error, kapsule, showDialog);
        }
        if (downloadMgr != null) {
            downloadMgr.onKapsuleDownloadFailed(-1, error, kapsule, showDialog);
        }
        cleanup();

    }


    public void paused() {
    }

    /**
     * Clears config and kapsule, so later callbacks that check kapsule return early.
     * downloadManager is kept because removing the state listener needs it.
     */
    private void cleanup() {
        kapsule = null;
        isDownloadingKapsule = false;
        config = null;
        downloadListener = null;
        downloadMgr = null;
        if (downloadStateListener != null) {
            downloadManager.removeListener(downloadStateListener);
            downloadStateListener = null;
        }
        destroyKeepSessionAliveTimer();
    }

    /**
     * Replaces kapsule with the fetched record (or the provider row on a resume) before the
     * offline URL is requested.
     */
    @Override
    public void onKapsuleInfoSuccess(Kapsule kapsuleVal) {
        this.kapsule = kapsuleVal;
        checkIfCanDownload();
    }

    /**
     * Any record error is reported with the DM_ERROR description rather than errorMsg.
     */
    @Override
    public void onKapsuleInfoError(String errorMsg) {

        sendKapsuleDownloadFailedMessage(KPointErrorCode.DM_ERROR.getDescription(), true);
    }

    @Override
    public void onKapsulePlayBackInfoSuccess(KapsulePlaybackInfo kapsulePlaybackInfo, List<KapsuleQuiz> quizes) {

    }

    @Override
    public void onKapsuleViewSuccess(KapsulePlaybackInfo kapsulePlaybackInfo, KapsuleMetaInfo kapsuleMetaInfo, List<KapsuleTimeLine> segments, List<KapsuleImageIndex> imageIndex, KapsuleASIndex kapsuleASIndex) {

    }

    @Override
    public void onKapsuleViewError(String errorMsg) {

    }

    @Override
    public void onKapsuleViewError(KPointErrorCode errorCode) {
    }


    /**
     * Counts toward the five even if a key is missing: the increment runs before the puts, and a
     * JSONException is only printed.
     */
    @Override
    public void onKapsuleMetaInfoSucces(JSONObject kapsuleMetaInfo_json) {

        successAPI++;
        try {
            artifactsJson.put("metainfo", kapsuleMetaInfo_json.get("metainfo").toString());
            artifactsJson.put("timeline", kapsuleMetaInfo_json.get("timeline").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        saveIfAllInfoDownloaded();
    }

    @Override
    public void onKVTokenCreated(JSONObject json) {

    }

    /**
     * Marks the row as downloaded. Its download_timestamp is what startDownload(listener) later
     * reads to tell a finished download from one that can be resumed.
     */
    @Override
    public void onValidateOfflineSuccess(long imageId, boolean isPublished, boolean hastranscript, JSONObject jsonObject) {
        if (kapsule == null) {
            Log.e(TAG, "onValidateOfflineSuccess: kapsule object is null" );
            destroyKeepSessionAliveTimer();
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("download_timestamp", config.getTimeInMS());
        cv.put("published_flag", isPublished);
        cv.put("has_transcript", hastranscript);
        cv.put("expiry_counter", 0);
        cv.put("expiry_update_ts",config.getTimeInMS());
        CPHelper.updateKapsuleProvider(kapsule.getKapsule_id(),cv,config);


    }

    /**
     * Stores the offline kapsule JSON under "kapsule" and counts one toward the save threshold.
     */
    @Override
    public void onKapsuleForOfflineSuccess(String KapsuleJsonStr) {
        successAPI++;
        try {
            artifactsJson.put("kapsule", KapsuleJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveIfAllInfoDownloaded();
    }

    /**
     * Stores the whole playback metadata object as a string under "playbackinfo".
     */
    @Override
    public void onKapsuleMetaInfoForOfflineSucces(JSONObject kapsuleMetaInfo_json) {
        successAPI++;
        try {
            artifactsJson.put("playbackinfo", kapsuleMetaInfo_json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveIfAllInfoDownloaded();
    }

    /**
     * Handles the offline URL response. A resume only lifts the stop reason of the existing media
     * download. A fresh start launches the HLS download, watches its state, rewrites the kapsule
     * row and fetches all artifacts.
     */
    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse kapsuleDownloadResponse) {
        // A null response, or a response without a package URL, is treated as a failure.
        if (kapsuleDownloadResponse == null || (kapsuleDownloadResponse != null && (kapsuleDownloadResponse.getOfflinePkgUrl() == null || kapsuleDownloadResponse.getOfflinePkgUrl().length()==0))) {
            destroyKeepSessionAliveTimer();
            sendKapsuleDownloadFailedMessage("Unable to get offline package..", true);
        } else {

            if (isResumeRequest) {
                // Stop reason 0 is ExoPlayer's STOP_REASON_NONE, so DownloadService continues the
                // download whose id is the kapsule id.
                DownloadService.sendSetStopReason(
                        mauManager.getApplicationContext(), DemoDownloadService.class,
                        kapsule.getKapsule_id(), 0, false);

            }
            else {
                // Start the download in our DownloadService.
                if(!cancelled) {
                    // The master URL must contain "?Policy", since element [1] is read. For
                    // "a/master.m3u8?Policy=P", the tracker gets "?Policy=P", the URI is
                    // "a/master.m3u8" and the last argument is "=P".
                    downloadTracker = mauManager.getDownloadTracker(this.config.getApplicationContext(), "?Policy" + kapsuleDownloadResponse.getHLSMasterUrl().split("\\?Policy")[1]);
                    downloadTracker.toggleDownload(
                            fragmentManager,
                            kapsule.getKapsule_id(),
                            kapsule.getDisplayname(),
                            this.config.getKPointDomain(),
                            Uri.parse(kapsuleDownloadResponse.getHLSMasterUrl().split("\\?Policy")[0]),
                            "m3u8",
                            renderersFactory,
                            kapsuleDownloadResponse.getHLSMasterUrl().split("\\?Policy")[1]);
                    toShowSuccessDialogOnlyOnce = true;

                    // Drops the previous listener so only one watcher for this instance is
                    // registered.
                    if (downloadStateListener != null) {
                        downloadManager.removeListener(downloadStateListener);
                    }
                    downloadStateListener = new DownloadManager.Listener() { @Override public void onDownloadChanged(DownloadManager manager, Download downloadObj, Exception finalException) {

                        // The manager reports every download, so events whose request id is not
                        // this kapsule id, or that arrive after cleanup, are ignored.
                        if (kapsule == null || !downloadObj.request.id.equals(kapsule.getKapsule_id())) {
                            return;
                        }

                        // The completion message ends in "offline", which routes this instance's
                        // onKapsuleDownloadSuccess to its validation branch.
                        if (downloadObj.state == Download.STATE_COMPLETED) {
                            manager.removeListener(this);

                            if (toShowSuccessDialogOnlyOnce) {
                                toShowSuccessDialogOnlyOnce = false;

                                final String msg = "\"" + kapsule.getDisplayname() + "\" is available offline";
                                onKapsuleDownloadSuccess(msg, kapsule);
                            }
                        }
                        // Only downloadListener is told of a media failure here; downloadMgr is
                        // not, and the stored files are kept.
                        if (downloadObj.state == Download.STATE_FAILED) {
                            manager.removeListener(this);

                            if (toShowSuccessDialogOnlyOnce) {
                                toShowSuccessDialogOnlyOnce = false;
                                if (downloadListener != null) {
                                    downloadListener.onKapsuleDownloadFailed(-1, "Failed to download", kapsule, true);
                                }
                                Log.i(TAG, "Bytes downloaded :" + downloadObj.getBytesDownloaded() + " , % =  " + downloadObj.getPercentDownloaded() + "  ");
                            }
                        }
                        // Each downloading event posts another poll that reposts itself every 2
                        // seconds; update removes all of them once no current downloads remain.
                        if (downloadObj.state == Download.STATE_DOWNLOADING) {
                            if (handler == null) {
                                handler = new Handler();
                            }
                            // poll the download progress every two seconds
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    update(manager);
                                    handler.postDelayed(this, 2000);
                                }
                            }, 2000);

                        }


                    }};
                    downloadManager.addListener(downloadStateListener);
                }
            }


            // Runs for a fresh start even when the run was cancelled above.
            if (!isResumeRequest) {


                (kapsule).setDownloadToken(kapsuleDownloadResponse.getDownloadToken());
                kapsule.setChecksum(kapsuleDownloadResponse.getHLSChecksum());
                (kapsule).setHLSMasterURL(kapsuleDownloadResponse.getHLSMasterUrl());

                // The old provider row is deleted and then reinserted by saveKapsuleJson, now
                // carrying the new token, checksum and master URL.
                CPHelper.deleteKapsuleProvider(kapsule.getKapsule_id(),false,config);

                saveKapsuleJson();
                IKPointStorageManager storageManager = KPointStorageManager.getInstance(config);
                try {
                    storageManager.checkAndDeleteZipIFExists(kapsule);
                } catch (KPointApiException e) {
                    destroyKeepSessionAliveTimer();
                    Log.e(TAG, "onKapsuleDownloadSuccess: error in checkAndDeleteZipIFExists " ,e );
                }
                // Resets the accumulator and counter before any artifact request goes out, so the
                // five-callback count starts from zero.
                artifactsJson = new JSONObject();
                successAPI = 0;
                // Requests are fired one after another without waiting. An exception from one
                // skips the rest, including getKapsule(true), and is only logged.
                KapsuleArtifactsHelper kapsuleArtifactsHelper = new KapsuleArtifactsHelper(kapsule, null, this, config);
                try {
                    kapsuleArtifactsHelper.getKapsuleBookmarks(true);
                    // Comments are requested from offset 0 with a page size of 15.
                    kapsuleArtifactsHelper.getKapsuleComments(true, 0, 15);
                    kapsuleArtifactsHelper.getKapsuleQuiz(true);
                    kapsuleArtifactsHelper.getKapsuleTranscript(true);
                    kapsuleArtifactsHelper.getAnnotations(true);
                    getKapsule(true);
                } catch (KPointApiException e) {
                    Log.e(TAG, "onShowHighlights: failed to fetch highlights", e);

                }
            }
        }
    }

    @Override
    public void OnUnzipKapsuleSuccess() {

    }

    /**
     * Silent failures, such as a failed image load, are dropped entirely; other failures also
     * cancel the pending success report.
     */
    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode errorCode, Kapsule kapsule, boolean silent, boolean showDialog) {
        if (silent) {
            return;
        }
        toShowSuccessDialogOnlyOnce = false;
        onKapsuleDownloadFailed(errorCode.getCode(), errorCode.getDescription(), kapsule, showDialog);
    }

    /**
     * Routes to sendKapsuleDownloadFailedMessage; the code argument is not forwarded, since that
     * method always reports -1.
     */
    @Override
    public void onKapsuleDownloadFailed(int code, String error, Kapsule kapsule, boolean showDialog) {
        sendKapsuleDownloadFailedMessage(error, showDialog);
        toShowSuccessDialogOnlyOnce = false;
    }

    /**
     * Ignores the progress value. Its only effect is to finish a cancel, and only while
     * downloadListener is still set.
     */
    @Override
    public void onKapsuleDownloadProgress(Kapsule kapsule, int progress) {

        if (cancelled) {
            if (downloadListener != null) {
                onKapsuleDownloadCancelled(kapsule);
                cleanup();
            }
        }
    }

    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {

    }

    /**
     * Two callers: onLoadImageSuccess passes the thumbnail path, which is only logged, and the
     * DownloadManager listener passes a message ending in "offline", which triggers validation and
     * the final success notices.
     */
    @Override
    public void onKapsuleDownloadSuccess(String str, Kapsule kapsule) {

        // After a cancel, late successes delete the stored kapsule instead of reporting.
        if (cancelled) {
            deletekapsule();
            return;
        }
        if (!str.endsWith("offline")) {
            Log.d(TAG, "onKapsuleDownloadSuccess:  saved thumbnail at " + str);

        } else {
            Log.d(TAG, "onKapsuleDownloadSuccess:  saved okap at " + str);
            checkValidityOfOKAPBundle();
            destroyKeepSessionAliveTimer();
            final String msg = "\"" + kapsule.getDisplayname() + "\" is available offline";

            if (downloadListener != null) {
                downloadListener.onKapsuleDownloadSuccess(msg, this.kapsule);
            }
            if (downloadMgr != null) {
                downloadMgr.onKapsuleDownloadSuccess(msg, this.kapsule);
            }

        }
    }

    @Override
    public void onAddArtifactSuccess(Object artifactjson, KapsuleArtifactType artifactType, int position) {

    }

    @Override
    public void onAddArtifactFailure(String s, KapsuleArtifactType artifactType) {

    }

    /**
     * Each artifact type is stored as a string under its own key. For bookmarks, newlines and tabs
     * in each text become spaces and one image request is made per bookmark. The counter rises
     * before parsing, so even a failed parse counts.
     */
    @Override
    public void onFetchArtifactSuccess(Object artifactjson, KapsuleArtifactType artifactType) {
        CompleteString = CompleteString + artifactjson.toString();
        successAPI++;

        try {

            if (artifactType == KapsuleArtifactType.ArtifactBookmark) {
                KapsuleBookmark kapsuleBookmark = null;
                artifactsJson.put("bookmarks", artifactjson.toString());
                JSONArray jsonarray;

                ArrayList<KapsuleBookmark> kapsuleBookMarkList = new ArrayList<KapsuleBookmark>();
                try {
                    jsonarray = new JSONArray(artifactjson.toString());
                    // For example, an array of 3 bookmarks sets totalBookmark to 3, so the zip
                    // waits for 4 saved images.
                    totalBookmark = jsonarray.length();

                    for (int j = 0; j < jsonarray.length(); j++) {
                        kapsuleBookmark = new KapsuleBookmark(jsonarray.getJSONObject(j));
                        String txt = kapsuleBookmark.getText();
                        txt = txt.replaceAll("\n" , " ");
                        txt = txt.replaceAll("\t" , " ");
                        kapsuleBookmark.setText(txt);
                        kapsuleBookMarkList.add(kapsuleBookmark);
                        getBookMarkImage(kapsuleBookmark);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "handleArtifactSuccess - " + e.getLocalizedMessage());
                    // A malformed bookmark array leaves without the save check, though successAPI
                    // has already been incremented.
                    return;
                }
            }
            if (artifactType == KapsuleArtifactType.ArtifactComment) {
                artifactsJson.put("comments", artifactjson.toString());
            }
            if (artifactType == KapsuleArtifactType.ArtifactQuestion) {
                artifactsJson.put("questions", artifactjson.toString());
            }
            if (artifactType == KapsuleArtifactType.ArtifactTranscript) {
                artifactsJson.put("transcript", artifactjson.toString());
            }
            if (artifactType == KapsuleArtifactType.ArtifactQuiz) {
                artifactsJson.put("quiz", artifactjson.toString());
            }
            if (artifactType == KapsuleArtifactType.ArtifactAnnotation) {
                artifactsJson.put("annotations", artifactjson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        saveIfAllInfoDownloaded();

    }

    @Override
    public void onFetchArtifactFailure(String s, KapsuleArtifactType artifactType) {

    }

    @Override
    public void setKapsuleScribbleInfo(ScribbleInfo scribbleInfo) {

    }

    /**
     * Notifies downloadMgr when set, then downloadListener, then deletes the stored kapsule and
     * stops the timer.
     */
    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {
        if (downloadMgr != null) {
            downloadMgr.onKapsuleDownloadCancelled(kapsule);
        }
        downloadListener.onKapsuleDownloadCancelled(kapsule);
        deletekapsule();
    }

    /**
     * Each saved image adds one. When the count reaches totalBookmark + 1 (the thumbnail plus
     * every bookmark image), the bookmark images are zipped next to the bookmark directory.
     */
    @Override
    public void onLoadImageSuccess(long imageId) {
        if (kapsule == null) {
            return;
        }
        imageCount++;

        String str = "";
        Log.d(TAG, "onLoadImageSuccess:  saved thumbnail for " + kapsule.getDisplayname());
        IKPointStorageManager kPointStorageManager = KPointStorageManager.getInstance(this.config);
        try {
            str = kPointStorageManager.getKapsuleListDir(kapsule)+"/thumb.jpg";
        } catch (KPointApiException e) {
            Log.d(TAG, "onLoadImageSuccess: problem while reading thumbanil path - ",e);
        }

        // the kapsule thumbnail plus every bookmark image has been saved
        if (imageCount == (totalBookmark+1)) {
            try {
                KPointStorageManager.getInstance(this.config).zip(fileToZip,KPointStorageManager.getInstance(this.config).getKapsuleBookmarDir(kapsule).toString()+".zip",kapsule);
            } catch (KPointApiException e) {
                e.printStackTrace();
            }
        }

        // Always passes the thumbnail path, whichever image arrived, so the success handler only
        // logs it.
        onKapsuleDownloadSuccess(str, kapsule);
    }

    @Override
    public void onLoadImageFailed(long imageId) {
        // Passes silent = true, so a failed image neither stops the download nor reaches the
        // listeners.
        onKapsuleDownloadFailed(KPointErrorCode.DM_ERROR, this.kapsule, true, false);
    }

    @Override
    public void onNetworkUnavailable() {
        // Clears the active flag itself before the failure message, which clears it again during
        // cleanup.
        this.isDownloadingKapsule = false;
        sendKapsuleDownloadFailedMessage(KPointErrorCode.NO_NETWORK.getDescription(), true);
    }

    @Override
    public void onSecurityTokeMismatch() {
        // The kapsule is deleted here and again inside the failure message.
        deletekapsule();
        sendKapsuleDownloadFailedMessage("Falied to validate offline package. Please try again", true);

    }

    public void setDownloadMgr(IKapsuleDownloadListener downloadMgr) {
        this.downloadMgr = downloadMgr;
    }

    public Boolean isKapsuleDownloadInProgress() {
        return isDownloadingKapsule;
    }

    /**
     * Logs the progress of the first current download. When no current downloads remain, it
     * removes every pending poll from the handler. When this kapsule is missing from the download
     * index, the pending success report is cancelled.
     */
    private void update(DownloadManager downloadManager) {
        List<Download> downloads = Assertions.checkNotNull(downloadManager).getCurrentDownloads();
        try {
            if (kapsule != null && downloadManager.getDownloadIndex().getDownload(kapsule.getKapsule_id()) == null && toShowSuccessDialogOnlyOnce) {
                toShowSuccessDialogOnlyOnce = false;
            }
            if (downloads.size() > 0) {
               Log.i(TAG, "update : Bytes downloaded :" + downloads.get(0).getBytesDownloaded() + " , % =  " + downloads.get(0).getPercentDownloaded() + "  ");
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
