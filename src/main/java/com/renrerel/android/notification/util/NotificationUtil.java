package com.renrerel.android.notification.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.NotificationObject;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.notification.core.NotificationDismissReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static helpers; the state shared between calls lives in the notification content
 * provider reached through CPHelper and in the system notification manager.
 */
@SuppressLint("UnspecifiedImmutableFlag")
public class NotificationUtil {



    /**
     * Deep-link templates: generateUriToInvokeApp fills each <<...>> placeholder with
     * String.replace, with <<DOMAIN>> always taken from config.getKPointDomain().
     */
    final private static String channelViewAction = "kpoint://<<DOMAIN>>/app/channel/<<CHANNELID>>";
    final private static String kapViewAction = "kpoint://<<DOMAIN>>/web/videos/<<GCONFID>>";
    final private static String myKapListAction = "kpoint://<<DOMAIN>>/app/my/content";
    final private static String kapListAction = "kpoint://<<DOMAIN>>/app/videos/list#videos/<<TYPE>>";
    final private static String homeScreenAction = "kpoint://<<DOMAIN>>";

    /**
     * Type strings compared with obj.getType(), mostly with equalsIgnoreCase, but
     * getNotificationIDForNotification switches on literal copies, which is case-sensitive, so a
     * type such as "New_Kapsules" gets a clock-derived ID there.
     */
    final private static String NT_PUBLISHED_KAPSULES = "published_kapsules";
    final private static String NT_NEW_KAPSULES = "new_kapsules";
    final private static String NT_ABORT_DOWNLOADING_KAPSULE = "abort_downloading_kapsule";
    final private static String NT_OFFLINE_AVAILABLE_KAPSULE = "offline_kapsule";
    final public static String KPOINT_NOTIFICATION_ID = "KPOINT_NOTIFICATION_ID";
    final private static String NT_EXPIRING_KAPSULE = "expiring_kapsule";
    final private static String NT_START_DOWNLOAD = "download_kapsule";
    final private static String NT_CHANNEL_KAPSULE = "channel_kapsule";
    final private static String NT_UPLOAD_PAUSED = "upload_paused";
    final private static String NT_COMMENT_KAPSULE = "comment_kapsule";
    final private static String NT_VIDEO_UPLOADED = "upload_video";
    final private static String NT_SHARE_KAPSULE = "share_kapsule";
    final private static String TAG = NotificationUtil.class.getName();
    /**
     * Fixed IDs 1 to 8; the clock-derived fallback can be any int, and
     * getGroupTitleForNotification and generateUriToInvokeApp switch on these values to choose
     * text and links.
     */
    final private static int NOTIFICATION_ID_OFFLINE_PROGRESS = 1;
    final private static int NOTIFICATION_ID_NEW_KAPSULES = 2;
    final private static int NOTIFICATION_ID_PUBLISHED_KAPSULE = 3;
    final private static int NOTIFICATION_ID_ABORT_DOWNLOADING_KAPSULE = 4;
    final private static int NOTIFICATION_ID_OFFLINE_AVAILABLE_KAPSULE = 5;
    final private static int NOTIFICATION_ID_OFFLINE_EXPIRING_KAPSULE = 6;
    final private static int NOTIFICATION_ID_UPLOAD_PAUSED = 7;
    final private static int NOTIFICATION_ID_VIDEO_UPLOADED = 8;

    /**
     * Lets callers post, update and cancel the download-progress notification under the one fixed
     * ID 1.
     */
    public static int getOfflineProgressNotificationID() {
        return NOTIFICATION_ID_OFFLINE_PROGRESS;
    }

    /**
     * True only for type "download_kapsule" in exact case, since that is the one string
     * getNotificationIDForNotification maps to ID 1.
     */
    public static boolean isOfflineProgressNotification(@NonNull NotificationObject obj) {
        return getNotificationIDForNotification(obj) == NOTIFICATION_ID_OFFLINE_PROGRESS;
    }

    public static boolean isOfflineKapsuleAvailableNotification(@NonNull NotificationObject obj) {
        {
            // Guards against null despite @NonNull, and an empty or null type counts as no match
            // rather than throwing.
            if(obj == null) return false;
            String objType = obj.getType();
            if(objType == null || objType.length() == 0) return false;
            return obj.getType().equalsIgnoreCase(NT_OFFLINE_AVAILABLE_KAPSULE);
        }
    }
    public static boolean isShareKapsuleNotification(@NonNull NotificationObject obj) {
        {
            if(obj == null) return false;
            String objType = obj.getType();
            if(objType == null || objType.length() == 0) return false;
            return obj.getType().equalsIgnoreCase(NT_SHARE_KAPSULE);
        }
    }

    /**
     * Cancels each stored record's NID in the tray, then clears the stored rows; an empty or null
     * read returns early without touching the store. Cancelling must come first because the NIDs
     * come from those rows, and a repeated NID is simply cancelled twice.
     */
    public static void deleteAllNotifications(@NonNull KPointConfig config) {
        List<NotificationObject> objList = CPHelper.readNotificationsFromCP(null, true, config);
        if (objList == null || objList.size() == 0) return;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(config.getApplicationContext());
        //Delete them from notification manager
        for(NotificationObject obj:objList) {
            notificationManager.cancel(obj.getNID());
        }
        //Delete them from DB as well
        CPHelper.deleteNotificationsProviderByNID(-1, true, config);
    }

    /**
     * Mutates both obj (its NID) and intent before returning an unposted builder whose content
     * text is always the user's display name. Example: two stored "new_kapsules" rows plus this
     * one give a list of 3 with NID 2, so the title becomes "Your 3 videos are ready to view".
     */
    @NonNull
    public static Notification.Builder getBuilderNotification(NotificationObject obj, KPointConfig config, Intent intent) {
        List<NotificationObject> objList = CPHelper.readNotificationsFromCP(obj, false, config);
        if(objList == null) {objList = new ArrayList<>();}
        String notificationTitle = null;
        String notificationContent = null;
        Notification.Style groupNotificationStyle = null;
        if ( objList.size() == 0) {
            //New notification (general case)
            obj.setNID(getNotificationIDForNotification(obj));
            objList.add(obj);
            notificationTitle = obj.getTitle();
            notificationContent = config.getUser().getDisplayname();
            groupNotificationStyle = getGroupStyleForNotification(objList, notificationTitle, notificationContent);
        }
        else {
            // Reusing the first stored record's NID makes the new record replace the existing tray
            // notification instead of adding a second one.
            obj.setNID(objList.get(0).getNID());
            objList.add(obj);
            notificationTitle = getGroupTitleForNotification(objList);
            notificationContent = config.getUser().getDisplayname();
            groupNotificationStyle = getGroupStyleForNotification(objList, notificationTitle, notificationContent);
        }
        // Saved only after the NID is set so the stored row carries the group ID;
        // saveNotificationObject skips download-progress records.
        saveNotificationObject(obj, config); // Saving latest notification object
        int NID = obj.getNID();

        // The launched activity reads this extra to learn which notification group was tapped.
        intent.putExtra(KPOINT_NOTIFICATION_ID, NID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                 Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.VIEW");
        PendingIntent contentIntent = null;
        // Using NID as the request code keeps PendingIntents for different groups apart, and
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code so the new extras take
        // effect. From Android 12 onward, an explicit mutability flag is required.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(config.getApplicationContext(), NID , intent , PendingIntent.FLAG_CANCEL_CURRENT);
        }else {
           contentIntent = PendingIntent.getActivity(config.getApplicationContext(), NID , intent , PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Fired when the user swipes the notification away, carrying the same NID to
        // NotificationDismissReceiver.
        Intent dismissIntent = new Intent(config.getApplicationContext(), NotificationDismissReceiver.class);
        dismissIntent.putExtra(KPOINT_NOTIFICATION_ID, NID);
        PendingIntent deleteIntent = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
             deleteIntent = PendingIntent.getBroadcast(config.getApplicationContext(), NID, dismissIntent, 0);
        }else {
             deleteIntent = PendingIntent.getBroadcast(config.getApplicationContext(), NID, dismissIntent, PendingIntent.FLAG_MUTABLE);

       }


        Notification.Builder builder = new Notification.Builder(config.getApplicationContext())
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent);

        builder.setStyle(groupNotificationStyle);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deleteIntent);

        return builder;
    }
    /**
     * Reads the last list entry, which is the record just appended, and counts it in length. Types
     * without a case here, including IDs 1, 7 and 8 and clock-derived IDs, fall to default, which
     * needs a non-null type and title.
     */
    private static String getGroupTitleForNotification(@NonNull List<NotificationObject> objects) {
        String title = null;
        int length = objects.size();
        NotificationObject obj = objects.get(length-1); // Latest object in the list
        switch(obj.getNID()) {
            //default notification id
            case NOTIFICATION_ID_OFFLINE_PROGRESS: {
                title = "New notification for kPoint";
                break;
            }
            case NOTIFICATION_ID_NEW_KAPSULES: {
                title = "Your " + length + " videos are ready to view";
                break;
            }
            case NOTIFICATION_ID_PUBLISHED_KAPSULE: {
                title = length + " new videos are published";
                break;
            }
            case NOTIFICATION_ID_ABORT_DOWNLOADING_KAPSULE: {
                title = "System has cancelled downloading of " + length + " videos";
                break;
            }
            case NOTIFICATION_ID_OFFLINE_AVAILABLE_KAPSULE: {
                title = length + " videos are available offline";
                break;
            }
            case NOTIFICATION_ID_OFFLINE_EXPIRING_KAPSULE: {
                title = length + " offline videos will expire soon..";
                break;
            }
            default: {
                // Use Notification text to group ...
                String objType = obj.getType();
                String objTitle = obj.getTitle();
                if(objType.equalsIgnoreCase(NT_CHANNEL_KAPSULE)) {
                    // Takes the text after "channel ": "X added to channel Sports" with length 4
                    // gives "4 videos are added to channel Sports". If the word is missing,
                    // indexOf returns -1 and the cut starts at index 7.
                    int startIndex = objTitle.indexOf("channel ") + "channel ".length();
                    String channelName = objTitle.substring(startIndex);
                    title = length + " videos are added to channel " + channelName;
                }
                else if(objType.equalsIgnoreCase(NT_COMMENT_KAPSULE)) {
                    // Splits the title around " commented on ": "A commented on B" with length 2
                    // gives "A has added 2 comments on video B". The title must contain the
                    // phrase, otherwise substring throws.
                    int startIndex = objTitle.indexOf(" commented on ");
                    String assocName = objTitle.substring(0, startIndex);
                    startIndex += " commented on ".length();
                    title = assocName + " has added " + length + " comments on video " + objTitle.substring(startIndex);
                }
                else if(objType.equalsIgnoreCase(NT_SHARE_KAPSULE)) {
                    String subString = " has shared a video with you";
                    // Keeps the text before the phrase: "A has shared a video with you" with
                    // length 3 gives "A has shared 3 videos with you"; the phrase must be present
                    // or substring throws.
                    int startIndex = objTitle.indexOf(subString);
                    String assocName = objTitle.substring(0, startIndex);
                    title = assocName + " has shared " + length + " videos with you";
                }
                else {
                    title = "New notification for kPoint";
                }
                break;
            }
        }
        return title;
    }
    /**
     * Adds one inbox line per record, newest first because the loop runs from the end, and skips
     * records with a null or empty description.
     */
    private static Notification.Style getGroupStyleForNotification(@NonNull List<NotificationObject>objects, String title, String contentText) {
        int length = objects.size();
        Notification.InboxStyle style = new Notification.InboxStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(contentText);
        String longStringLine = "";
        for(int itr = length-1 ;itr>=0;itr--) {
            NotificationObject obj = objects.get(itr);
            if(obj.getDescription() != null && obj.getDescription().length() > 0) {
                longStringLine = obj.getDescription();
                // Capitalises only the first character and lowercases the rest, so "NEW Video"
                // becomes "New video".
                longStringLine = longStringLine.substring(0,1).toUpperCase()+longStringLine.substring(1).toLowerCase();
                style.addLine(longStringLine);

            }

            Log.i(TAG, "Notification id = " + obj.getNID() + " , " + obj.getTitle());
        }
        return style;
    }
    public static int getNotificationIDForNotification(NotificationObject obj) {
        // The cast keeps the low 32 bits of the millisecond clock, so the fallback ID can be
        // negative and changes on every call.
        int notificationId = (int)System.currentTimeMillis();
        if(obj == null) return notificationId;
        String objType = obj.getType();
        // Checked before the switch because a switch on a null String throws NullPointerException.
        if(objType == null || objType.length() == 0) return notificationId;
        switch(objType) {
            case "published_kapsules" :
                return NOTIFICATION_ID_PUBLISHED_KAPSULE;

            case "new_kapsules" :
                return NOTIFICATION_ID_NEW_KAPSULES;

            case "abort_downloading_kapsule" :
                return NOTIFICATION_ID_ABORT_DOWNLOADING_KAPSULE;

            case "offline_kapsule":
                return NOTIFICATION_ID_OFFLINE_AVAILABLE_KAPSULE;

            case "expiring_kapsule":
                return NOTIFICATION_ID_OFFLINE_EXPIRING_KAPSULE;
            case "download_kapsule":
                return NOTIFICATION_ID_OFFLINE_PROGRESS;
            case "upload_video" :
                return NOTIFICATION_ID_VIDEO_UPLOADED;
            case "upload_paused":
                return NOTIFICATION_ID_UPLOAD_PAUSED;
            default:
                return notificationId;
        }
        }
   /**
    * With bShowInApp false, returns a player link for the video ID. Otherwise it returns a list,
    * channel, home or video link chosen by NID and then by type.
    */
   @SuppressLint("UnspecifiedImmutableFlag")
    private static Uri generateUriToInvokeApp(KPointConfig config, NotificationObject obj, boolean bShowInApp) {
       String uriToReturn = "";
       SharedPreferences sharedPreferences = BaseKLibUtil.migrateSharedPreferencesKeysToEncryption(config.getApplicationContext());
       String apiUrl = obj.getApiUrl();
       // Keeps the last path segment: "kapsule/abc" gives "abc", "upload/" gives an empty ID, and
       // a value without "/" gives lastIndexOf -1, so the whole string is kept.
       int index = apiUrl.lastIndexOf("/");
       apiUrl = apiUrl.substring(index + 1);
       if(!bShowInApp) {
           String url = kapViewAction.replace("<<DOMAIN>>", config.getKPointDomain());
           url = url.replace("<<GCONFID>>", apiUrl );// will open player in end app
           if(isOfflineKapsuleAvailableNotification(obj)) {
               url += "/offline";
           }
           // The stored setting is decrypted with BaseKLibUtil.decrypt, and "/gcube" is appended
           // only when the result is "true".
           String lastOpenedParam = sharedPreferences.getString(KPointSettingsManager.isLastLauchWasthirdPartyApp, null);
           lastOpenedParam = BaseKLibUtil.decrypt("kPointAndroid616", lastOpenedParam);
           if(lastOpenedParam.equals("true"))
           {
               url+="/gcube";
           }
           return Uri.parse(url);

       }

       int NID = obj.getNID();
       switch (NID) {
           case NOTIFICATION_ID_NEW_KAPSULES: {
               uriToReturn = myKapListAction.replace("<<DOMAIN>>", config.getKPointDomain());
               break;
           }
           case NOTIFICATION_ID_PUBLISHED_KAPSULE: {
               uriToReturn = kapListAction.replace("<<DOMAIN>>", config.getKPointDomain());
               uriToReturn = uriToReturn.replace("<<TYPE>>", "recent");
               break;
           }
           case NOTIFICATION_ID_ABORT_DOWNLOADING_KAPSULE: {
               uriToReturn = homeScreenAction.replace("<<DOMAIN>>", config.getKPointDomain());
               break;
           }
           case NOTIFICATION_ID_OFFLINE_AVAILABLE_KAPSULE:
           case NOTIFICATION_ID_OFFLINE_EXPIRING_KAPSULE: {
               uriToReturn = kapListAction.replace("<<DOMAIN>>", config.getKPointDomain());
               uriToReturn = uriToReturn.replace("<<TYPE>>", "offline");
               break;
           }
           // Download progress and any unmatched default type leave the URI as the empty string,
           // so Uri.parse("") is returned.
           case NOTIFICATION_ID_OFFLINE_PROGRESS: {
               break;
           }
           default: {
               String objType = obj.getType();
               // Channel links use the record's channel_id, while comment links reuse the apiUrl
               // segment as the video ID.
               if (objType.equalsIgnoreCase(NT_CHANNEL_KAPSULE)) {
                   uriToReturn = channelViewAction.replace("<<DOMAIN>>", config.getKPointDomain());
                   uriToReturn = uriToReturn.replace("<<CHANNELID>>", obj.getChannel_id());
               } else if (objType.equalsIgnoreCase(NT_COMMENT_KAPSULE)) {
                   uriToReturn = kapViewAction.replace("<<DOMAIN>>", config.getKPointDomain());
                   uriToReturn = uriToReturn.replace("<<GCONFID>>", apiUrl);
               } else if(objType.equalsIgnoreCase(NT_SHARE_KAPSULE)) {
                   uriToReturn = kapListAction.replace("<<DOMAIN>>",config.getKPointDomain());
                   uriToReturn = uriToReturn.replace("<<TYPE>>", "recent");
               }
               break;
           }
       }
       return Uri.parse(uriToReturn);
   }

    /**
     * Delegates JSON parsing entirely to the NotificationObject constructor.
     */
    public static NotificationObject createNotificationObject(JSONObject notificationObject) {
        {
            return new NotificationObject(notificationObject);
        }
    }

    /**
     * Without a custom message, the title is generic and the description is the video name. With a
     * message, the title is the video name: "A shared" with "Intro" gives the description "A
     * shared 'Intro' and is available offline".
     */
    public static NotificationObject createOfflineKapsuleAvailableNotification(@NonNull Kapsule kapsule,
                                                                               String customMessage, @NonNull KPointConfig config) {
        String title = null, description = kapsule.getDisplayname();
        if(customMessage == null || customMessage.length() == 0) {
            title = "Video is available offline";
        } else {
            title = kapsule.getDisplayname(); // title as Video Name
            description = customMessage + " '" + kapsule.getDisplayname() + "' and is available offline";
        }
        return createNotificationObject(title, "kapsule/" + kapsule.getKapsule_id(), NT_OFFLINE_AVAILABLE_KAPSULE,
                description, null, null, config);
    }
    /**
     * Creates an "upload_video" record; that type maps to fixed ID 8, so successive uploads group
     * into one notification.
     */
    public static NotificationObject createVideoUploadedNotification(@NonNull String videoTitle, String apiId, @NonNull KPointConfig config) {
        String title = "Video is uploaded successfully";
        String url="upload/" ;
        return createNotificationObject(title, url,NT_VIDEO_UPLOADED,videoTitle,null, null,config);
    }
    /**
     * Uses the download type, so the record gets ID 1, shares the progress notification slot and
     * is never stored.
     */
    public static NotificationObject createStartUploadNotification(@NonNull String videoTitle, @NonNull KPointConfig config) {
        String title = "Uploading..";
        String url="kapsule/" ;
        return createNotificationObject(title, url,NT_START_DOWNLOAD,videoTitle,null, null,config);
    }

    /**
     * The "upload_paused" type maps to fixed ID 7, so repeated pauses update one notification that
     * falls back to the generic group title.
     */
    public static NotificationObject createVideoUploadPausedNotification(@NonNull String videoTitle, String apiId, @NonNull KPointConfig config) {
        String title = "Video upload paused,will resume again when internet is back";
        String url="kapsule/" ;
        return createNotificationObject(title, url,NT_UPLOAD_PAUSED,videoTitle,null, null,config);
    }

    /**
     * Gets fixed ID 6, and its "kapsule/<id>" URL lets generateUriToInvokeApp extract the kapsule
     * ID as the last segment.
     */
    public static NotificationObject createExpiringKapsuleNotification(@NonNull Kapsule kapsule, @NonNull KPointConfig config) {
        String title = "A video will expire soon..";
        return createNotificationObject(title, "kapsule/" + kapsule.getKapsule_id(), NT_EXPIRING_KAPSULE,
                kapsule.getDisplayname(), null, null, config);
    }

    /**
     * Gets fixed ID 4, whose grouped title counts cancelled downloads and whose in-app link is the
     * home screen.
     */
    public static NotificationObject createOfflineDownloadCancelledNotification(@NonNull Kapsule kapsule, @NonNull KPointConfig config) {
        String title = "System has cancelled download of a video..";
        return createNotificationObject(title, "kapsule/" + kapsule.getKapsule_id(), NT_ABORT_DOWNLOADING_KAPSULE,
                kapsule.getDisplayname(), null, null, config);
    }

    /**
     * Falls back to "Video" when the display name is null or empty; its ID is 1, so it is not
     * stored.
     */
    public static NotificationObject createStartOfflineDownloadNotification(@NonNull Kapsule kapsule, @NonNull KPointConfig config) {
        String title = "Downloading..";
        String startNotificationTitle = "Video";
        String videoName = kapsule.getDisplayname();
        if(videoName != null && videoName.length() !=0) {
            startNotificationTitle = videoName;
        }
        return createNotificationObject(title, "kapsule/" + kapsule.getKapsule_id(), NT_START_DOWNLOAD,
                startNotificationTitle, null, null, config);
    }

    private static void saveNotificationObject(NotificationObject obj, @NonNull KPointConfig config) {
        // Progress records are never stored, so they never appear in later reads or in group
        // counts.
        if(isOfflineProgressNotification(obj)) return;
        CPHelper.insertNotificationObjectInCP(obj, config);
    }

    /**
     * Leaves the NID unset; getBuilderNotification assigns it before the record is stored or
     * shown.
     */
    private static NotificationObject createNotificationObject(@NonNull String title, @NonNull String apiUrl,
                                                               @NonNull String type, @NonNull String description,
                                                               String channelName, String channelID , KPointConfig config)
    {
        NotificationObject notificationObject = new NotificationObject();
        notificationObject.setTitle(title);
        notificationObject.setApiUrl(apiUrl);
        notificationObject.setType(type);
        notificationObject.setDescription(description);
        notificationObject.setChannel_name(channelName);
        notificationObject.setChannel_id(channelID);
        return notificationObject;
    }
}
