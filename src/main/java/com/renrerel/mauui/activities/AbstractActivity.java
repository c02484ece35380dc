/*
 * Base screen that plays kapsules, manages their offline downloads and starts video uploads.
 * Messages appear as a dialog while the screen is in the foreground and as a toast otherwise; the
 * resumed flag, set in onResume and cleared in onPause, makes that choice. A download request
 * first checks the network, then the download manager's current downloads and the saved download
 * index. It then starts a new download or asks whether to download the video again. Uploads either
 * go straight to a foreground service or are queued with WorkManager until a network is connected.
 */
package com.renrerel.mauui.activities;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.android.kapsule.download.helpers.KapsuleDownloader;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.services.UploadIntentService;
import com.renrerel.mauui.services.UploadScheduler;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.core.DownloadTracker;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.mobile.android.mauui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity class
 */
public abstract class AbstractActivity extends AppCompatActivity implements
        IKPointKapsuleListListener, IKapsuleDownloadListener, DownloadManager.Listener, FileUploadListener {

    private static final String TAG = AbstractActivity.class.getName();
    private static final String kapViewAction = "kpoint://<<DOMAIN>>/web/videos/<<GCONFID>>";
    /**
     * Shared manager singleton used for the application context, config, settings and the download
     * manager; RedownloadClickListener reads it directly from the same package.
     */
    protected IMauManager mauManager;
    private DownloadTracker downloadTracker;
    private KapsuleDownloader kapsuleDownloader;
    /**
     * True only between onResume and onPause; showMessageWithCancel uses it to avoid showing a
     * dialog on a screen that is not in the foreground.
     */
    protected boolean resumed;

    protected ActionBar actionBar;

    public AbstractActivity() {
        super();
        // Taken in the constructor, before onCreate, so every lifecycle callback and listener
        // method can use it.
        this.mauManager = MauManager.getInstance();
    }

    /**
     * build alert dialog
     *
     * @param message
     * @param onOkayListener
     * @param cancelListener
     * @param onCancelListener
     * @param cancelable
     * @return
     */
    protected AlertDialog buildAlertDialog(String message, DialogInterface.OnClickListener onOkayListener,
                                           DialogInterface.OnClickListener cancelListener,
                                           DialogInterface.OnCancelListener onCancelListener,
                                           boolean cancelable) {

        // Every dialog built here has the app name as its title and an OK button; the other
        // buttons and the cancel callback are added only when their listeners are given.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(cancelable);

        if (onOkayListener == null) {
            // With no OK listener, OK just cancels the dialog. Because this calls cancel rather
            // than dismiss, a given onCancelListener also runs when OK is pressed.
            alertDialog.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            alertDialog.setPositiveButton(android.R.string.ok, onOkayListener);
        }

        if (cancelListener != null)
            alertDialog.setNegativeButton(android.R.string.cancel, cancelListener);
        if (onCancelListener != null) {
            alertDialog.setOnCancelListener(onCancelListener);
        }
        return alertDialog.create();
    }

    /**
     * @param message
     */
    protected void showMessage(String message) {
        // Shows a plain OK-only message by passing null for every listener.
        this.showMessageWithButtons(message, null, null);

    }

    /**
     * buttons
     *
     * @param message
     * @param onOkayListener
     * @param cancelListener
     */
    protected void showMessageWithButtons(String message, DialogInterface.OnClickListener onOkayListener, DialogInterface.OnClickListener cancelListener) {
        this.showMessageWithCancel(message, onOkayListener, cancelListener, null);
    }

    /**
     * Shows the message as a dialog while resumed, otherwise as a toast.
     *
     * @param message
     * @param onOkayListener
     * @param cancelListener
     * @param onCancelListener
     */
    protected void showMessageWithCancel(String message, DialogInterface.OnClickListener onOkayListener,
                                         DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        // A dialog needs a visible activity window, so while paused the message falls back to a
        // toast on the application context and no listener is ever called.
        if (!this.resumed) {
            try {
                Toast.makeText(this.mauManager.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.w(TAG, "showAlertDialog:" + e.getMessage());
            }
            return;
        }
        try {
            // Dialogs built here are always cancelable. If showing fails, for example because the
            // window is already gone, the same text is shown as a toast instead.
            buildAlertDialog(message, onOkayListener, cancelListener, onCancelListener, true).show();
        } catch (Exception e) {
            Log.w(TAG, "showAlertDialog:" + e.getMessage());
            try {
                Toast.makeText(this.mauManager.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Log.w(TAG, "showAlertDialog:" + e.getMessage());
            }
        }
    }

    /**
     * playKapsule.
     *
     * @param kapsule      a {@link Kapsule} object.
     * @param srcView      a {@link String} object.
     * @param list         a {@link List} object.
     * @param currPosition the current user position
     * @param search       a {@link String} object.
     * @param channel      a {@link Channel} object.
     * @param relOffset    the relative offset, or -1
     * @param trkPlaylist  the tracked playlist, or -1
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, String srcView, List<SearchInKapsuleObject> list, int currPosition, String search,
                              Channel channel, int relOffset, Boolean isPlaylistMode, int trkPlaylist, BaseKLibUtil.KapsuleListType kapsuleListType, Playlist playlist) {

        // The kapsule must be non-null. Kapsules that cannot be viewed in the app show an error
        // and no screen opens.
        if (!kapsule.isKapsuleViewSupportedInApp()) {
            BaseKLibUtil.showYouTubeKapsuleError(this, kapsule);
            return;
        }
        Intent kapsuleViewIntent = new Intent(mauManager.getApplicationContext(), KapsuleViewActivity.class);
        // CLEAR_TOP reuses an existing KapsuleViewActivity in the task and closes the screens
        // above it, instead of stacking a second player.
        kapsuleViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        kapsuleViewIntent.putExtra("kpointConfig", this.mauManager.getKPointConfig());
        kapsuleViewIntent.putExtra("kapsule_id", kapsule.getKapsule_id());
        kapsuleViewIntent.putExtra("vsrc", srcView);
        kapsuleViewIntent.putExtra("isPlaylistMode", isPlaylistMode);

        // Only kapsules with an offline HLS URL are marked downloadable for the player screen.
        if (kapsule.getOfflineHLSUrl() != null && kapsule.isKapsuleViewSupportedInApp())
            kapsuleViewIntent.putExtra("isDownloadable", true);
        else
            kapsuleViewIntent.putExtra("isDownloadable", false);

        /**
         * Detecting the Live event using live event parameter we will get only to know it it's LIVE. If not, null.
         */

        if (kapsule.getLiveEvent() != null) {
            // The presence of a live event object marks the kapsule as live, and its source is
            // passed under the "Live" key.
            kapsuleViewIntent.putExtra("Live", kapsule.getSrc());
        }

        if (search != null)
            kapsuleViewIntent.putExtra("search", search);
        if (channel != null)
            kapsuleViewIntent.putExtra("trk_channel", channel);
        // A value of -1 for trkPlaylist or relOffset means none, so the extra is omitted and the
        // player screen sees no such key.
        if (trkPlaylist != -1)
            kapsuleViewIntent.putExtra("trk_playlist", trkPlaylist);
        if (relOffset != -1)
            kapsuleViewIntent.putExtra("rel_offset", relOffset);

        kapsuleViewIntent.putExtra("index", currPosition);
        // The raw cast means the caller's list must be an ArrayList at runtime; any other List
        // type throws ClassCastException here.
        kapsuleViewIntent.putParcelableArrayListExtra("SEARCH_IN_KAPSULE_OBJECT_LIST_KEY", (ArrayList) list);
        kapsuleViewIntent.putStringArrayListExtra("kapsuleSavedList", kapsule.getUser_lists());

        Bundle bundle = new Bundle();
        // The playlist travels as a Serializable in its own bundle, and it may be null.
        bundle.putSerializable("playlist", playlist);
        kapsuleViewIntent.putExtras(bundle);

        kapsuleViewIntent.putExtra("KAPSULE_TILE_KEY", kapsule);

        kapsuleViewIntent.putExtra("kapsuleName", kapsule.getDisplayname());
        kapsuleViewIntent.putExtra("desKapsule", kapsule.getDescription());
        kapsuleViewIntent.putExtra("kapsuleImage", kapsule.getThumbnail_url());
        kapsuleViewIntent.putExtra("kapId", kapsule.getKapsule_id());
        kapsuleViewIntent.putExtra("ownername", kapsule.getOwner_displayname());
        kapsuleViewIntent.putExtra("time", kapsule.getTime_created());
        kapsuleViewIntent.putExtra("isFromUrl", "not");
        startActivity(kapsuleViewIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for subclasses; it is null when the theme provides no action bar.
        actionBar = getSupportActionBar();



    }
    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }
    /**
     * Package-private so RedownloadRunnable can restart a download after the old one is removed.
     * It starts the download service, posts a progress notification with id 1 that opens
     * MauMainActivity, and then lets a new KapsuleDownloader fetch the kapsule and thumbnail.
     */
    final void startNewDownload(Kapsule kapsule, String accessToken, String resolution) {

       try {
           // On newer Android versions, starting a background service while the app is not in the
           // foreground throws IllegalStateException, so the service is then started as a
           // foreground service.
           DownloadService.start(this.getApplicationContext(), DemoDownloadService.class);
       }
       catch (IllegalStateException e)
       {
           DownloadService.startForeground(this.getApplicationContext(), DemoDownloadService.class);
       }
        RenderersFactory renderersFactory = this.mauManager.buildRenderersFactory(true);
        Notification notification = this.mauManager.getDownloadNotificationHelper().buildProgressNotification(this.getApplicationContext(), R.drawable.ic_download_mau,
                PendingIntent.getActivity(this.getApplicationContext(), 1, new Intent(this.getApplicationContext(),MauMainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), kapsule.getDisplayname(), this.mauManager.getDownloadManager().getCurrentDownloads());
        // Notification id 1 is reused, so each new download replaces the previous progress
        // notification rather than adding one.
        NotificationUtil.setNotification(this.getApplicationContext(), 1, notification);
        // The downloader replaces any earlier one held in this field, and this activity receives
        // its callbacks as the listener.
        kapsuleDownloader = new KapsuleDownloader(this.mauManager.getDownloadManager(), this.mauManager, renderersFactory, this.mauManager.getKPointConfig(), this, kapsule, 0, accessToken,getSupportFragmentManager(),resolution);
        try {
            kapsuleDownloader.getKapsuleAndBitmap(kapsule, false);
            // Reports zero progress right away so the download shows as started before any data
            // arrives. API failures are only printed.
            kapsuleDownloader.onKapsuleDownloadProgress(kapsule, 0);
        } catch (KPointApiException ae) {
            ae.printStackTrace();
        }
    }

        public void downloadCompete() {


    }
    @Override
    public void cancelDownloadKapsule(Kapsule kapsule) {
        // A non-zero stop reason (1) makes the download manager stop this download without
        // removing its data; false means the service is not brought to the foreground.
        DownloadService.sendSetStopReason(this.mauManager.getApplicationContext(), DemoDownloadService.class,
                kapsule.getKapsule_id(), 1, false);


    }

    @Override
    public void downloadKapsule(final Kapsule kapsule, final Bitmap thumbnailBitmap, boolean showDownloadConfim, String accessToken, String resolution) {
        try {
            // With the network off, a toast is shown and no download starts. If the check itself
            // throws, the error is shown as a message and the method goes on to the download
            // checks.
            boolean isNetworkEnabled = this.mauManager.getKPointSettingsMgr().getNetworkState();
            if (!isNetworkEnabled) {
                Toast.makeText(this, "No network connection..", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadKapsule: ", e);
            showMessage(e.getMessage());

        }
        try {
            // The choice depends on the current downloads list. With exactly three entries, say
            // [A, B, C], a request for A shows the in-progress message and a request for D starts
            // a download. With any other count, the saved index decides: a completed download
            // prompts for a fresh download, and anything else starts one.
            if(this.mauManager.getDownloadManager().getCurrentDownloads().size()==3 && !this.mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id.equals(kapsule.getKapsule_id()))
                startNewDownload(kapsule, accessToken, resolution);
            else if (this.mauManager.getDownloadManager().getCurrentDownloads().size()==3 && this.mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id.equals(kapsule.getKapsule_id()))
            {
                showMessage("Download for this video is already in progress");
            }
            else if (this.mauManager.getDownloadManager().getDownloadIndex().getDownload(kapsule.getKapsule_id())  != null
                    && this.mauManager.getDownloadManager().getDownloadIndex().getDownload(kapsule.getKapsule_id()).state == Download.STATE_COMPLETED)
            {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    // Yes removes the finished download and restarts it after a delay, through
                    // RedownloadClickListener; No only closes the prompt.
                    alertDialogBuilder.setPositiveButton("Yes",
                            new RedownloadClickListener(this,kapsule,accessToken,resolution));
                    alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

                    alertDialogBuilder.setTitle("kPoint");
                    alertDialogBuilder.setMessage("Video is already downloaded.\nDo you wish to download the video again?");
                    alertDialogBuilder.show();



            } else {
                startNewDownload(kapsule, accessToken, resolution);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;


    }
    @Override
    public void schedualUploadJob(String videoFilePath, String videoTitle, String videoDescription, boolean isResume,String key){
        // Requiring a connected network keeps the queued upload waiting until any network is
        // available.
        NetworkType networkType = NetworkType.CONNECTED;

        // Create a Constraint and pass the network type
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkType)
                .build();

        Data.Builder builder = new Data.Builder();
        builder.putString("videoFilePath",videoFilePath);
        builder.putString("videoTitle",videoTitle);
        builder.putString("videoDescription",videoDescription);
        builder.putString("key",key);
        // These keys must match the ones UploadScheduler reads from its input data.
        builder.putBoolean("isResume",isResume);


// Build it
        Data data = builder.build();

        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadScheduler.class)
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        // Unique work named "Upload" with REPLACE means a new request cancels and replaces any
        // upload still pending under that name, so only one queued upload exists at a time.
        WorkManager.getInstance().enqueueUniqueWork("Upload", ExistingWorkPolicy.REPLACE,uploadWorkRequest);
        // The observer is tied to this activity's lifecycle and stops when it is destroyed. Until
        // then it shows the toast on every non-null state change of the request, not just once.
        WorkManager.getInstance().getWorkInfoByIdLiveData(uploadWorkRequest.getId()).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo workInfo) {
                if(workInfo!=null)
                Toast.makeText(getApplicationContext(),"Upload will resume once network is back",Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {

        switch (download.state) {
            case Download.STATE_COMPLETED:
                break;
        }
    }

    @Override
    public void onFileUploadSuccess(int uploadedChunks, int totalChunks, String uploadKey) {
        Log.i("LAKAHHn","SSSSS");

    }

    @Override
    public void uploadKapsule(String videoFilePath, String videoTitle, String videoDescription, boolean isResume,String key){

        // Uploads start at once in UploadIntentService with the same keys as the WorkManager path.
        Intent i=new Intent(this, UploadIntentService.class);
        i.putExtra("videoFilePath",videoFilePath);
        i.putExtra("videoTitle",videoTitle);
        i.putExtra("videoDescription",videoDescription);
        i.putExtra("isResume",isResume);
        i.putExtra("key",key);
        // From Android O, a service started from the background must be a foreground service, and
        // it has to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        }
        else
            startService(i);

    }
}
