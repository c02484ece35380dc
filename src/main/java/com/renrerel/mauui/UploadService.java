/*
 * A background worker that also listens for file-upload callbacks and reports upload progress in
 * notifications. The constructor takes the shared MauManager instance and its KPoint config. When
 * an upload reports success, the chunk counts either set a progress percentage or, if either count
 * is zero, replace the progress notification with an uploaded notification. init copies the video
 * title, description, path, key and resume flag from job extras into fields after loading saved
 * user defaults. The other callbacks are empty.
 */
package com.renrerel.mauui;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.kapsule.create.interfaces.IVideoToKapsuleManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.mauui.services.UploadIntentService;
import com.renrerel.mauui.services.gcm.CreateNotificationHelper;
import com.renrerel.mauui.util.MauuiUtils;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;


public class UploadService extends Worker implements FileUploadListener {
    private static final String TAG = UploadIntentService.class.getName();
    private IMauManager mauMgr;
    private KPointConfig config;
    private CreateNotificationHelper helper;
    private Handler handler;
    private Context context;
    private boolean isResume = false;
    private IVideoToKapsuleManager iVideoToKapsuleManager;
    private KPointSettingsManager kPointSettingsMgr;
    private String videoTitle;
    private String videoDescription;
    private String videoFilePath;
    private String key;


    /**
     * The config fetched here later supplies the application context and settings passed to the
     * uploaded notification.
     */
    public UploadService(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mauMgr = MauManager.getInstance();
        config = mauMgr.getKPointConfig();
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onFileUploadSuccess(int uploadedChunks, final int totalChunks, String vidMetaData) {
        Log.i("UPLOADER", "Success");
        Log.i("UPLOADER", "byte = " + uploadedChunks + " Total : = " + totalChunks);

        // Two nonzero counts mean the upload is still in progress. Multiplying before dividing
        // keeps integer precision: 3 of 12 chunks gives 3*100/12 = 25 percent, whereas 3/12*100
        // would give 0. A zero in either count takes the completion branch.
        if (uploadedChunks != 0 && totalChunks != 0) {
            helper.updateUploadKapsuleNotification(videoTitle, uploadedChunks * 100 / totalChunks);
        } else {
            if (helper != null)
                helper.cancelProgressNotification();
            MauuiUtils.sendUploadedNotification(config.getApplicationContext(), videoTitle, config, "");
        }
    }

    @Override
    public void onFileCancelUpload(String vidMetaData) {

    }

    @Override
    public void onFileUploadFail(String errorMessage, String uploadKey) {

    }

    @Override
    public void onFilePaused(String vidMetaData) {

    }

    @Override
    public void onFileUploadProgress(long bytes, long totalBytes, String vidMetaData) {

    }

    /**
     * A KPointApiException while loading user defaults is only printed, so the extras below are
     * still read.
     */
    private void init(JobParameters params) {
        Log.i("UPLOADER job", "Success");
        try {
            KPointSettingsManager.getInstance(this.config).loadUserDefaultsFromSharedPrefs(false);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        videoTitle = params.getExtras().getString("videoTitle");
        videoDescription = params.getExtras().getString("videoDescription");
        videoFilePath = params.getExtras().getString("videoFilePath");
        key = params.getExtras().getString("key");
        // The comparison is exact and case-sensitive, so only the string "true" sets isResume;
        // "TRUE" or any other text clears it.
        if (params.getExtras().getString("isResume").equals("true")) isResume = true;
        else isResume = false;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        return null;
    }
}
