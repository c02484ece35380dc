/*
 * Turns one parsed push notification into a system notification. For share notifications it may
 * first start a background download of the linked item. createNotifications stores the object and
 * the sound flag, runs the download check, then builds and posts the notification, keeping the
 * builder and manager in fields. The later update and cancel methods reuse that builder and
 * manager, so they do nothing until createNotifications has run once on the same instance. Toasts
 * from the download path are posted to the supplied Handler rather than shown directly.
 */
package com.renrerel.mauui.services.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.NotificationObject;
import com.renrerel.android.notification.util.NotificationUtil;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.services.DownloadIntentService;
import com.renrerel.mobile.android.mauui.R;

public class CreateNotificationHelper {

    private static final String TAG = CreateNotificationHelper.class.getCanonicalName();
    private Context context;
    private Handler handler;
    private KPointConfig config;
    private NotificationObject notification;
    /**
     * Builder of the last posted notification; it is null until sendNotification runs and is
     * reused by the progress-update methods.
     */
    private Notification.Builder mBuilder;
    private NotificationManagerCompat notificationMgr;
    /**
     * Set on every createNotifications call: true gives sound, vibration and lights, false gives a
     * silent notification with an indeterminate progress bar.
     */
    private boolean makeSound = true;

    /**
     * Timings in milliseconds: the LED is lit for ONMILLISECONDS and dark for OFFMILLISECONDS, and
     * the vibration pattern uses ONMILLISECONDS for both its initial delay and its buzz.
     */
    private static final int OFFMILLISECONDS = 1000;
    private static final int ONMILLISECONDS = 500;
    private static final int BLINKCOLOR = Color.WHITE;
    /**
     * Runnable that shows a long toast; it is posted to the Handler so the toast is created on
     * that handler's thread.
     */
    private class DisplayToast implements Runnable{
        private final Context mContext;
        private String mText;

        private DisplayToast(Context context, String text){
            mContext = context;
            mText = text;
        }

        @Override
        public void run(){
            Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides storing its collaborators, this sets the application context on the passed config, a
     * change every other holder of that config object will see.
     */
    public CreateNotificationHelper(Context context, Handler handler, KPointConfig config){
        this.context = context;
        this.handler = handler;
        this.config = config;
        config.setApplicationContext(context);
    }

    /**
     * Starts a download only when all of these hold: it is a share notification, a network is up,
     * auto-download is enabled for a connected network type, and the API URL query has both
     * autoDownload and miniokap set true. For example, with wifi auto-download on, wifi off,
     * mobile data on and mobile auto-download off, no download starts.
     */
    private void checkIfShouldDownload(){

        if(!NotificationUtil.isShareKapsuleNotification(notification))
            return;
        boolean autoDwnldOnWifi = KPointSettingsManager.getInstance(config).getAutoDownloadOnWifiFlag();
        boolean autoDwnldOnMData = KPointSettingsManager.getInstance(config).getAutoDownloadOnMobileDataFlag();
        boolean wifiConnected = NetworkConnectionHelper.getWIFIConnectivityStatus(context);
        boolean mobileDataConnected = NetworkConnectionHelper.getMobileDataConnectivityStatus(context);
        Log.i(TAG,"autoDwnldOnWifi :"+autoDwnldOnWifi+", wifiConnected :"+wifiConnected
                +", autoDwnldOnMData :"+autoDwnldOnMData+", mobileDataConnected :"+mobileDataConnected);

        if(!wifiConnected && !mobileDataConnected )
            return;

        if(!autoDwnldOnWifi && !autoDwnldOnMData)
            return;

        if((autoDwnldOnWifi && wifiConnected) || (autoDwnldOnMData && mobileDataConnected)){
            Uri uri = Uri.parse(notification.getApiUrl());
            // getBooleanQueryParameter returns false for a missing parameter or for the values
            // false or 0, and true for any other value.
            boolean autoDownload = uri.getBooleanQueryParameter("autoDownload",false);
            boolean miniokap = uri.getBooleanQueryParameter("miniokap",false);
            if(autoDownload && miniokap){
                String apiUrl = notification.getApiUrl();
                // Takes the text between the last slash and the query, so
                // /kapsules/abc?autoDownload=true&miniokap=true yields abc; a '?' is present here
                // because both query parameters were read as true.
                String kapsuleId = apiUrl.substring(apiUrl.lastIndexOf("/")+1,apiUrl.indexOf("?"));
                Log.i(TAG, "Downloading kapsule : "+kapsuleId);

                try {
                    // Reads the network flag last stored through updateNetworkState. With no
                    // network and a non-null handler, a toast is posted and no service is started.
                    if(!KPointSettingsManager.getInstance(config).getNetworkState()){
                        if(handler != null){
                            handler.post(new DisplayToast(context,"No network connection.."));
                            return;
                        }
                    }

                    // Extras read by DownloadIntentService; the notification title and description
                    // travel as shareText and kapsuleName.
                    Intent downloadIntent = new Intent(context,DownloadIntentService.class);
                    downloadIntent.putExtra("domain", config.getKPointDomain());
                    downloadIntent.putExtra("kapsule_id", kapsuleId);
                    downloadIntent.putExtra("newRequest", true);
                    downloadIntent.putExtra("shareText", notification.getTitle());
                    downloadIntent.putExtra("kapsuleName", notification.getDescription());
                    context.startService(downloadIntent);
                } catch (Exception e) {
                    // Any exception while starting the download is logged and reported by toast,
                    // and createNotifications still posts the notification afterwards.
                    Log.e(TAG, "downloadKapsule: ", e);
                    if(handler != null){
                        handler.post(new DisplayToast(context,"Failed to download : "+e.getMessage()));
                    }
                }
            }

        }

    }

    /**
     * Builds the notification from the stored object through NotificationUtil and posts it under
     * the object's NID, so a later notification with the same NID replaces this one.
     */
    private void sendNotification() {
        Intent contentIntent = new Intent(context, MauMainActivity.class);

        int androidVersion = Build.VERSION.SDK_INT;
        int icon = R.drawable.kpoint_logo_white;
        boolean isOfflineProgress = NotificationUtil.isOfflineProgressNotification(notification);
        mBuilder = NotificationUtil.getBuilderNotification(notification,config,contentIntent);
        mBuilder.setAutoCancel(true);
        // Offline-progress notifications are made ongoing so a swipe cannot dismiss them; other
        // notifications are removed when tapped because of setAutoCancel.
        mBuilder.setOngoing(isOfflineProgress);
        mBuilder.setSmallIcon(icon);
        // Keeps later progress updates made through this same builder from sounding or vibrating
        // again.
        mBuilder.setOnlyAlertOnce(true);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));

        if(makeSound) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            mBuilder.setVibrate(new long[]{ONMILLISECONDS, ONMILLISECONDS});
            mBuilder.setLights(BLINKCOLOR, ONMILLISECONDS, OFFMILLISECONDS);
        }else {
            // Sets max 100, current 0 and indeterminate, so the silent variant shows a moving bar
            // until an update method sets a real value.
            mBuilder.setProgress(100, 0, true);
        }

        notificationMgr = NotificationManagerCompat.from(context);

        // From API 26 a notification needs a channel to be shown, so a fixed high-importance
        // channel is created and attached to the builder before notify.
        if(androidVersion >= Build.VERSION_CODES.O){
            // Create the NotificationChannel, but only on API 26+
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelId = "channel_id";
            String name = "channel name";
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            mBuilder.setChannelId(channelId);
            notificationMgr.createNotificationChannel(channel);
        }

        notificationMgr.notify(notification.getNID(), mBuilder.build());


    }

    /**
     * Does nothing if nothing has been posted yet. Otherwise it removes only the notification
     * posted under the offline-progress ID.
     */
    public void cancelProgressNotification(){
        if(notificationMgr == null)
            return;
        notificationMgr.cancel(NotificationUtil.getOfflineProgressNotificationID());
    }

    public void createNotifications(NotificationObject obj, boolean makeSound){
        this.makeSound = makeSound;
        Log.i(TAG,"Notification : "+obj);
        this.notification = obj;
        checkIfShouldDownload();
        sendNotification();
    }

    /**
     * Builds again from the stored builder; it throws NullPointerException if called before
     * createNotifications.
     */
    public Notification getNotification(){
        return mBuilder.build();
    }

    /**
     * Progress is out of 100. A value of 0 shows an indeterminate bar and any other value a
     * determinate one, so 40 shows 40 percent. The update is posted under the offline-progress ID,
     * not the original NID.
     */
    public void updateKapsuleDownloadProgressInNotification(Kapsule kapsule, int progress) {
        if (mBuilder == null || notificationMgr == null)
            return;

        if (progress == 0)  {
            mBuilder.setProgress(100, progress, true);
        } else {
            mBuilder.setProgress(100, progress, false);
        }

        // Also overwrites the stored notification's description, then shows it with only the first
        // letter upper-case, so MY kapsule becomes My kapsule. The length check keeps substring(0,
        // 1) from failing on an empty name.
        if (kapsule.getDisplayname() != null && kapsule.getDisplayname().length() > 0) {
            notification.setDescription(kapsule.getDisplayname());
            String notDescString = notification.getDescription();
            String first = notDescString.substring(0, 1);
            String rest = notDescString.substring(1);
            mBuilder.setContentText(first.toUpperCase() + rest.toLowerCase());
        }


        notificationMgr.notify(NotificationUtil.getOfflineProgressNotificationID(), mBuilder.build());
    }

    /**
     * Uses the same progress rule as the download update, but posts under the fixed ID 1 and
     * changes no text.
     */
    public void updateUploadKapsuleNotification(String message, int progress) {
        if (mBuilder == null || notificationMgr == null)
            return;

        if (progress == 0) {
            mBuilder.setProgress(100, progress, true);
        } else {
            mBuilder.setProgress(100, progress, false);
        }

        notificationMgr.notify(1, mBuilder.build());
    }

}
