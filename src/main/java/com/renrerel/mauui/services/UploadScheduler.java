/*
 * Worker run by WorkManager that restarts an upload by starting UploadIntentService. doWork loads
 * the stored settings, copies the upload parameters from its input data onto a service intent
 * under the same keys, starts the service and reports success at once without waiting for the
 * upload. Its FileUploadListener callbacks are all empty.
 */
package com.renrerel.mauui.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

public class UploadScheduler extends Worker implements FileUploadListener {
    private static final String TAB = "UploadScheduler";
    private final IMauManager mauMgr;
    private final Context context;
    private String videoTitle;
    private String videoDescription;
    private String videoFilePath;
    private boolean isResume;
    private KPointConfig config;
    private String key;


    /**
     * Constructor.
     */
    public UploadScheduler(@NonNull Context context,
                           @NonNull WorkerParameters params) {
        super(context, params);
        mauMgr = MauManager.getInstance();
        // Context and config come from the MauManager singleton, not from the context passed in.
        this.context = mauMgr.getApplicationContext();
        config = mauMgr.getKPointConfig();


    }

    /**
     * @return success after starting the upload service.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.e(TAB, "Working in BackGround");
        Log.e("MORGAN", "Working in BackGround");
        initData();
        Intent serviceIntent = new Intent(context, UploadIntentService.class);
        serviceIntent.putExtra("videoFilePath", videoFilePath);
        serviceIntent.putExtra("videoTitle", videoTitle);
        serviceIntent.putExtra("videoDescription", videoDescription);
        serviceIntent.putExtra("isResume", isResume);
        serviceIntent.putExtra("key", key);
        // start the upload service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a background start has to be a foreground-service start;
            // UploadIntentService then calls startForeground in onStartCommand.
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        // Success only means the service was started; upload failures are handled inside the
        // service.
        return ListenableWorker.Result.success();
    }

    private void initData() {
        Log.i("MORGAN job", "Success");

        try {
            // Loads saved preferences before the service runs; a KPointApiException is printed and
            // the worker continues.
            KPointSettingsManager kPointSettingsMgr = KPointSettingsManager.getInstance(config);
            //load all application level configuration/ preferances.
            kPointSettingsMgr.loadUserDefaultsFromSharedPrefs(false);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

        // Keys match those written by UploadIntentService.addWork; a missing string reads as null
        // and a missing isResume as false.
        videoTitle = getInputData().getString("videoTitle");
        Log.i("app Sch title", videoTitle);
        videoDescription = getInputData().getString("videoDescription");
        videoFilePath = getInputData().getString("videoFilePath");
        key = getInputData().getString("key");
        isResume = getInputData().getBoolean("isResume", false);

    }

    @Override
    public void onFileUploadFail(String reason, String uploadKey) {

    }

    @Override
    public void onFilePaused(String uploadKey) {

    }

    @Override
    public void onFileCancelUpload(String uploadKey) {

    }

    @Override
    public void onFileUploadProgress(long bytesRead, long totalSize, String uploadKey) {

    }

    @Override
    public void onFileUploadSuccess(int uploadedChunks, int totalChunks, String uploadKey) {

    }

    @Override
    public void onNetworkUnavailable() {

    }
}
