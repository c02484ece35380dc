/*
 * Keeps a foreground notification with a custom layout for a kapsule that is playing, with a
 * play/pause button and a close button whose taps come back to this same service as intents. The
 * "action.startforeground" start stores the extras, builds the RemoteViews and the tap target,
 * then asks the shared image loader for the kapsule image. The notification is only built and
 * posted when that image response arrives. Later play taps flip isPaused, broadcast a control
 * action, swap the button icon and repost the same notification. The stop and remove actions drop
 * the foreground state and end the service.
 */
package com.renrerel.mauui.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.mobile.android.mauui.R;

public class BackgroundPlayService extends Service implements ImageLoader.ImageListener {

    private String kapName, kapsuleImage, kavViewSource, kapId;
    private final String LOG_TAG = "NotificationService";
    RemoteViews remoteViews;
    PendingIntent contentIntent;
    /**
     * Meaning is inverted after a start: the start action stores the negation of the player's
     * paused state here.
     */
    private boolean isPaused = true;
    Notification notification;
    private KPointConfig config;

    /**
     * Picks the button icon from isPaused as it stands, so callers must call it before flipping
     * the flag; remoteViews must already exist from showNotification.
     */
    private void changeImageIconOfNotification() {
        if (isPaused) {
            this.remoteViews.setImageViewResource(R.id.status_bar_next, R.drawable.exo_controls_play);

        } else {
            this.remoteViews.setImageViewResource(R.id.status_bar_next, R.drawable.exo_controls_pause);

        }
    }

    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    /**
     * Channels exist only from API 26, so older versions skip this.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        if (intent.getAction().equals("action.startforeground")) {
            kapName = intent.getStringExtra("kapsuleName");
            kapsuleImage = intent.getStringExtra("kapsuleImage");
            config = intent.getParcelableExtra("kpointConfig");
            kapId = intent.getStringExtra("kapsule_id");
            kavViewSource = intent.getStringExtra("vsrc");
            // Worked case: the extra is false because the kapsule is playing, so showNotification
            // draws the pause icon, then the flag becomes true. The next tap takes the first
            // branch below, which sends "PauseKapsule" and shows the play icon.
            isPaused = intent.getBooleanExtra("isKapsulePaused", true);
            showNotification();
            isPaused = !(isPaused);
        } else if (intent.getAction().equals("action.stopforeground")) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");

            Intent closeNotification = new Intent();
            closeNotification.setAction("CloseNotification");
            sendBroadcast(closeNotification);
            // Passing true also removes the notification, not just the foreground state.
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals("action.play")) {
            if (isPaused) {
                Intent pauseNotification = new Intent();
                pauseNotification.setAction("PauseKapsule");
                sendBroadcast(pauseNotification);
                changeImageIconOfNotification();
                isPaused = false;
                // Reposting under id 101 replaces the shown notification so the changed icon
                // appears; this relies on notification having been built by onResponse.
                startForeground(101, notification);
            } else {
                Intent resumeNotification = new Intent();
                resumeNotification.setAction("PlayKapsule");
                sendBroadcast(resumeNotification);
                changeImageIconOfNotification();
                isPaused = true;
                startForeground(101, notification);
            }

        } else if (intent.getAction().equals("action.removeNotification")) {
            stopForeground(true);
            stopSelf();
        }
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    private void showNotification() {
        // A fresh layout is built on every start, so icon or text changes from an earlier kapsule
        // do not carry over.
        remoteViews = new RemoteViews(getPackageName(), R.layout.status_bar);

        final Intent notificationIntent = new Intent(this, KapsuleViewActivity.class);
        notificationIntent.setAction("action.main");
        notificationIntent.putExtra("kpointConfig", config);
        notificationIntent.putExtra("vsrc", kavViewSource);
        notificationIntent.putExtra("kapsule_id", kapId);
        // SINGLE_TOP with CLEAR_TOP brings an existing KapsuleViewActivity forward instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // From API 31 a PendingIntent must state its mutability, so the content intent is marked
        // immutable there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Both service PendingIntents use request code 0 but differ in action, so the system keeps
        // them as separate intents rather than one replacing the other.
        Intent closeIntent = new Intent(this, BackgroundPlayService.class);
        closeIntent.setAction("action.stopforeground");
        PendingIntent closePendingIntent = Build.VERSION.SDK_INT>= Build.VERSION_CODES.S ? PendingIntent.getService(this, 0,
                closeIntent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getService(this, 0,
                closeIntent, 0);

        Intent playIntent = new Intent(this, BackgroundPlayService.class);
        playIntent.setAction("action.play");
        PendingIntent playIntentService = Build.VERSION.SDK_INT>= Build.VERSION_CODES.S ? PendingIntent.getService(this, 0,
                playIntent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getService(this, 0,
                playIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, playIntentService);
        remoteViews.setTextViewText(R.id.status_bar_track_name, kapName);
        changeImageIconOfNotification();

        // The notification is posted from onResponse. Volley's ImageLoader first calls it
        // synchronously with isImmediate true, with a null bitmap if the image is not cached, so
        // startForeground can run twice.
        KPointRESTClient.getInstance().getImageLoader().get(kapsuleImage, this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {


        remoteViews.setImageViewBitmap(R.id.status_bar_icon, response.getBitmap());

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This local id shadows the class constant. Creating a channel that already exists
            // leaves it unchanged, so repeating this on every response is harmless.
            String CHANNEL_ID = "ID";
            CharSequence name = "Name";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

        }

        // setOnlyAlertOnce keeps each repost from a play tap or a second image callback from
        // sounding again.
        notification = notificationBuilder.setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSmallIcon(R.drawable.kpoint_logo)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setCustomContentView(remoteViews)
                .build();

        startForeground(101, notification);


    }
}
