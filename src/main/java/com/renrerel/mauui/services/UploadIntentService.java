/*
 * Runs one kapsule upload as a foreground service and chains the next queued one. onStartCommand
 * reads the video path, title, description, resume flag and upload key from the intent, shows the
 * upload notification and hands the job to the video-to-kapsule manager with this service as its
 * FileUploadListener. The listener callbacks then drive the rest: progress updates the
 * notification, and completion stops the service and starts the next upload-queue row whose status
 * is wait or resume. After a failure, if the device is still offline, the same upload is re-queued
 * through WorkManager as a resume, whose worker starts this service again.
 */
package com.renrerel.mauui.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.NetworkChangedReceiver;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.kapsule.create.core.VideoToKapsuleManager;
import com.renrerel.android.kapsule.create.interfaces.IVideoToKapsuleManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.android.notification.util.NotificationUtil;
import com.renrerel.mauui.services.gcm.CreateNotificationHelper;
import com.renrerel.mauui.util.MauuiUtils;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the Kapsule.
 */
public class UploadIntentService extends Service implements FileUploadListener {
    private static final String TAG = UploadIntentService.class.getName();
    /**
     * Id of the channel the foreground notification is posted on; createNotificationChannel
     * registers it before startForeground on API 26 and above.
     */
    public static final String CHANNEL_ID = "exampleServiceChannel";
    private NetworkChangedReceiver networkChangedReceiver;
    /**
     * Upload parameters copied from the start intent by init; videoTitle and videoFilePath are
     * reused by the failure callback to re-queue the same upload.
     */
    private String videoTitle;
    private String videoDescription;
    private String videoFilePath;
    private boolean isResume;
    private Handler handler;
    private String key;
    /**
     * Set in init from sendUploadNotification; onFileUploadSuccess updates its progress and
     * cancels it on completion.
     */
    private CreateNotificationHelper helper;
    private KPointConfig config;
    Notification notification;
    private KPointSettingsManager kPointSettingsMgr;
    private IVideoToKapsuleManager iVideoToKapsuleManager;
    private IMauManager mauMgr;
    /**
     * Start id of the current command, passed to stopSelfResult when the upload ends.
     */
    private int startId;

    /**
     * createNotificationChannel- create upload notification channel
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older releases the notification is
        // posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * onBind - binding is not supported.
     *
     * @param intent bind intent.
     * @return always null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * initialization
     *
     * @param intent - Get intent data
     */
    private void init(Intent intent) {
        // Same extra keys that UploadScheduler.doWork puts on the intent; a missing isResume means
        // a fresh upload.
        videoTitle = intent.getStringExtra("videoTitle");
        Log.i("MORGAN servic title", videoTitle);
        videoDescription = intent.getStringExtra("videoDescription");
        videoFilePath = intent.getStringExtra("videoFilePath");
        isResume = intent.getBooleanExtra("isResume", false);
        key = intent.getStringExtra("key");

        // Config and managers come from the shared MauManager singleton, not from the intent.
        mauMgr = MauManager.getInstance();
        config = mauMgr.getKPointConfig();

        kPointSettingsMgr = KPointSettingsManager.getInstance(config);
        iVideoToKapsuleManager = mauMgr.getV2KManager();


        // The result is stored in the settings manager so that onStartCommand can read it back
        // through getNetworkState.
        boolean networkStatus = NetworkConnectionHelper.getConnectivityStatusString(this);

        //check network status and update it in the settings manager
        kPointSettingsMgr.updateNetworkState(networkStatus);

        // Builds and posts the upload notification; its Notification object is the one
        // startForeground shows.
        helper = MauuiUtils.sendUploadNotification(this, config, videoTitle);
        notification = helper.getNotification();
        // Registers this service for progress events; onFileUploadSuccess removes it once the
        // upload finishes.
        VideoToKapsuleManager.getInstance(mauMgr.getKPointConfig())
                .addDownloadProgressOnViewListener(this);
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Starts one upload per command and returns START_STICKY once it is handed off, so the system
     * may recreate the service after killing it; a recreated service receives a null intent, which
     * the first check stops at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }
        init(intent);
        this.startId = startId;
        // The channel must exist before the notification is shown; a service started with
        // startForegroundService on API 26 and above has to call startForeground shortly after
        // starting.
        createNotificationChannel();
        startForeground(1, notification);

        // Without network the upload is not attempted and the service stops; nothing is queued
        // here.
        if (!kPointSettingsMgr.getNetworkState()) {
            Log.i(TAG, "DownloadIntentService:onStartCommand# Network is not present: stopping service.");
            stopSelf();
            return Service.START_NOT_STICKY;
        }


        try {
            // Results of the upload arrive through the FileUploadListener callbacks below; an API
            // exception is only printed and the service keeps running.
            iVideoToKapsuleManager.createKapsuleFromVideo(videoFilePath, videoTitle, videoDescription, this, isResume, key);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

        Log.i("MORGAN RACE", "Uploadintentservice oncreate");
        // The receiver is registered only after the upload has started, so the early returns above
        // leave nothing registered.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangedReceiver = new NetworkChangedReceiver();
        this.registerReceiver(networkChangedReceiver, intentFilter);
        return START_STICKY;
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * onStart
     *
     * @param intent  to run background.
     * @param startId startId
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "DownloadIntentService:onStart#called");
    }

    /**
     * Called when the app's task is removed; only logs it.
     *
     * @param rootIntent rootIntent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "TASK removed");
    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Reads the upload-queue table into one flat map: column 1 is the key, 2 the path, 3 the
     * title, 4 the description and 11 the status. Every row writes the same keys, so the map ends
     * up holding the last row's values; with no rows it is empty.
     */
    public Map<String, String> readUpoadQueueFromCP() {
        Map<String, String> cacheValues = new HashMap<>();
        final Cursor results = mauMgr.getKPointConfig().getApplicationContext().getContentResolver().query(KPointContentProvider.UQ_CONTENT_URI, KPointContentProvider.uploadQueueColumns, null, null, null, null);
        results.moveToFirst();
        while (!results.isAfterLast()) {
            Log.i("MORGAN CP : ", results.getString(1) + "     " + results.getString(2) + "     " + results.getString(3) + "     " + results.getString(4) + "     " + results.getInt(5) + "     " + results.getInt(6) + "     " + results.getLong(7) + "     " + results.getString(8) + "     ");
            cacheValues.put("path", results.getString(2));

            cacheValues.put("title", results.getString(3));

            cacheValues.put("videoD", results.getString(4));
            cacheValues.put("key", results.getString(1));
            cacheValues.put("status", results.getString(11));


            results.moveToNext();
        }
        results.close();
        return cacheValues;

    }


    @Override
    public void onFileUploadFail(String reason, String uploadKey) {

        Log.i("MORGAN reason", "reason" + reason);
        Log.i("MORGAN RACE", "Uploadintentservice filefailed");
        stopServiceAndUnregisterReceiver();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //if there is network connection then don't pause it
                if (!isNetworkConnected()) {
                    addWork(videoTitle, videoFilePath, videoDescription, uploadKey, true);
                }
            }
        }, 2000);
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onFilePaused(String uploadKey) {
        stopServiceAndUnregisterReceiver();
    }

    @Override
    public void onFileCancelUpload(String uploadKey) {
        stopServiceAndUnregisterReceiver();

    }

    /**
     * Stops the upload service and unregisters the network receiver.
     */
    private void stopServiceAndUnregisterReceiver() {
        // Leaves the foreground state and removes the notification before stopping.
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second call, and catching it lets the stop complete.
        try {
            stopForeground(true);
            stopSelf();
            stopSelfResult(startId);
            onDestroy();
            unregisterReceiver(networkChangedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFileUploadProgress(long bytesRead, long totalSize, String uploadKey) {
        Log.i("MORGAN", "byte = " + bytesRead + " Total : = " + totalSize);
    }

    @Override
    public void onFileUploadSuccess(int uploadedChunks, int totalChunks, String uploadKey) {
        Log.i("MORGAN", "Success");
        Log.i("MORGAN", "byte = " + uploadedChunks + " Total : = " + totalChunks);
        if (uploadedChunks != 0 && totalChunks != 0) {
            helper.updateUploadKapsuleNotification(videoTitle, (uploadedChunks * 100 / totalChunks));
        } else {
            if (helper != null) {
                helper.cancelProgressNotification();
            }

            VideoToKapsuleManager.getInstance(mauMgr.getKPointConfig())
                    .removeProgressOnViewListener(this);
            stopServiceAndUnregisterReceiver();
            NotificationUtil.deleteAllNotifications(config);
            MauuiUtils.sendUploadedNotification(this, videoTitle, config, "");
            checkIfAnyUploadIsInWaitState();
        }

    }

    /**
     * Collects queue rows whose status is wait or resume, ignoring case, and starts one; which one
     * follows HashMap iteration order, not queue order, and with no match nothing happens.
     */
    private void checkIfAnyUploadIsInWaitState() {
        Map<String, Map<String, Object>> downloadQueue = readDownloadQueueFromCP();

        Map<String, Map<String, Object>> waitDownloadQueue = new HashMap<>();
        for (String key : downloadQueue.keySet()) {
            String status = (String) downloadQueue.get(key).get("status");

            if (status.equalsIgnoreCase("wait") || status.equalsIgnoreCase("resume")) {
                waitDownloadQueue.put(key, downloadQueue.get(key));
            }
        }
        if (waitDownloadQueue.size() > 0)
            startNextUpload(waitDownloadQueue.entrySet().iterator().next());
    }

    private void startNextUpload(Map.Entry<String, Map<String, Object>> me) {


        // Status is compared case-sensitively here: wait enqueues a fresh upload, resume enqueues
        // a resume, and a null description becomes an empty string.
        if (me.getValue().get("status").equals("wait")) {
            String description = "";
            if (me.getValue().get("videoD") != null) {
                description = me.getValue().get("videoD").toString();
            }
            addWork(
                    me.getValue().get("title").toString(),
                    me.getValue().get("path").toString(),
                    description, me.getKey(), false);
        } else if (me.getValue().get("status").equals("resume")) {
            String description = "";
            if (me.getValue().get("videoD") != null) {
                description = me.getValue().get("videoD").toString();
            }
            addWork(
                    me.getValue().get("title").toString(),
                    me.getValue().get("path").toString(),
                    description,
                    me.getKey(), true);
        }
        // Marks the row uploading at the uri built from its key so later scans no longer see it as
        // waiting; an update count of 0 means no row matched.
        ContentValues contentValues = new ContentValues();
        String uri = "content://com.renrerel.android.provider/uploads/" + me.getKey();
        contentValues.put("status", "uploading");
        int updateStatus = config.getApplicationContext().getContentResolver().update(Uri.parse(uri), contentValues, null, null);
        if (updateStatus == 0) {
            Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");

        } else {
            Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
        }
    }

    private void sendUploadPausedNotification() {
        MauuiUtils.sendUploadPauseNotification(this, videoTitle, config,
                "");
    }

    /**
     * Enqueues unique work named Upload with REPLACE, so a newer request replaces any pending one.
     * The input keys are those UploadScheduler.initData reads.
     */
    private void addWork(String title, String path, String videoD, String key, boolean isResume) {
        Log.i("app ser addwo title", title);

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data inputData = new Data.Builder()
                .putString("videoFilePath", path)
                .putString("videoTitle", title)
                .putString("videoDescription", videoD)
                .putString("key", key)
                .putBoolean("isResume", isResume)
                .build();
        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadScheduler.class).setConstraints(constraints)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance().enqueueUniqueWork(
                "Upload", ExistingWorkPolicy.REPLACE, uploadWorkRequest);
    }

    /**
     * Builds a map keyed by the key column, each value holding status, path, title and
     * description; a later row with the same key overwrites an earlier one.
     */
    public Map<String, Map<String, Object>> readDownloadQueueFromCP() {
        Map<String, Map<String, Object>> dlQueue = new HashMap<>();

        //get upload queue table entries
        Cursor results = config.getApplicationContext().getContentResolver().query(KPointContentProvider.UQ_CONTENT_URI, KPointContentProvider.uploadQueueColumns,
                null, null, null, null);

        results.moveToFirst();

        while (!results.isAfterLast()) {
            String okapId = results.getString(1);//get okap id
            String dlStatus = results.getString(11);

            Map<String, Object> queueValues = new HashMap<>();
            queueValues.put("status", dlStatus);
            queueValues.put("path", results.getString(2));
            queueValues.put("title", results.getString(3));
            queueValues.put("videoD", results.getString(4));

            dlQueue.put(okapId, queueValues);
            results.moveToNext();
        }
        results.close();
        return dlQueue;
    }

}
