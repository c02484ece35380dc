/*
 * Handles incoming Firebase data messages. It prepares the shared KPoint configuration, turns the
 * data payload into a NotificationObject and, when that object's API URL contains the configured
 * domain, hands it to a new CreateNotificationHelper with sound on. If the configuration has no
 * domain, the domain and user details are first restored from encrypted shared preferences. Token
 * handling and device registration come from FCMInstanceIDListenerService.
 */
package com.renrerel.mauui.services.gcm;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.pojos.NotificationObject;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.notification.util.NotificationUtil;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FCMInstanceIDListenerService {
    private static final String TAG = FCMMessagingService.class.getName();
    /**
     * Created on the main looper for each message, so toasts posted by CreateNotificationHelper
     * run on the UI thread.
     */
    private Handler handler;
    private KPointConfig config;
    private IMauManager mauMgr;
    /**
     * The last notification accepted for display; each message that passes the domain check
     * overwrites it.
     */
    private NotificationObject notifObject;

    /**
     * Makes sure config has a domain and a user before a notification is handled. The restore path
     * runs only when the domain is null. When no preferences are returned it ends early and skips
     * the network-state update.
     */
    private void initializeConfig() {
        Log.v(TAG, "onCreate#Creating GcmIntentService..");
        // Migration runs on every call, and the returned preferences supply the encrypted user
        // fields read below.
        SharedPreferences sharedPref = BaseKLibUtil.migrateSharedPreferencesKeysToEncryption(this);
        mauMgr = MauManager.getInstance();
        config = mauMgr.getKPointConfig();
        if (config.getKPointDomain() == null) {
            if (sharedPref != null) {
                String domain = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserDomainKey, null);
                // Each stored value is read and then passed through BaseKLibUtil.decrypt; despite
                // the Enc suffix, those variables hold the decrypted values.
                String domainEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", domain);
                String displayName = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserDisplayNameKey, null);
                String displayNameEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", displayName);
                String email = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserEmailKey, null);
                String emailEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", email);
                String username = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserNameKey, null);
                String usernameEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", username);
                String userCabsSession = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserCabsSessionKey, null);
                String userCabsSessionEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", userCabsSession);
                String userRole = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserRole, null);
                String userRoleEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", userRole);
                String userTimeZone = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserTimeZone, null);
                String userTimeZoneEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", userTimeZone);
                String userRoleId = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserRoleId, null);
                String userRoleIdEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", userRoleId);
                String userId = sharedPref.getString(KPointSettingsManager.kPointEncryptedUserId, null);
                String userIdEnc = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", userId);

                // Starts from the user already on the config when there is one, so fields not set
                // below keep their current values.
                User user = new User();
                if (config != null && config.getUser() != null) {
                    user = config.getUser();
                }
                config.setKPointDomain(domainEnc);
                user.setCabsSession(userCabsSessionEnc);
                user.setUser_role(userRoleEnc);
                user.setUsername(usernameEnc);
                user.setDomain(domainEnc);
                user.setDisplayname(displayNameEnc);
                user.setEmail(emailEnc);
                user.setTimezone_name(userTimeZoneEnc);
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so a missing or malformed role id or user id is logged and
                // that field is left unchanged.
                try {
                    user.setRole_id(Integer.parseInt(userRoleIdEnc));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid stored role id - " + e.getLocalizedMessage());
                }
                try {
                    user.setUid(Integer.parseInt(userIdEnc));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid stored user id - " + e.getLocalizedMessage());
                }

                config.setUser(user);
                config.setApplicationContext(this);

                // Runs after the user and context are set on config; a KPointApiException here is
                // only logged and processing continues.
                try {
                    KPointSettingsManager.getInstance(config).loadUserDefaultsFromSharedPrefs(false);
                } catch (KPointApiException e1) {
                    Log.w(TAG, "Exception while loading user from defaults on creating  GCMIntentSerive - " + e1.getLocalizedMessage());
                }
            } else return;
        }
        // CreateNotificationHelper reads this stored state through getNetworkState before it
        // starts a download.
        boolean networkAvailable = NetworkConnectionHelper.getConnectivityStatusString(this);
        KPointSettingsManager.getInstance(config).updateNetworkState(networkAvailable);
    }

    /**
     * Overrides the inherited pass-through. Only the data map drives what is shown; the
     * notification part of the message is logged and otherwise ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // The configuration is prepared before parsing so the domain check below compares against
        // a restored domain.
        initializeConfig();
        handler = new Handler(getMainLooper());
        // Parse the message
        JSONObject notifJson = new JSONObject(remoteMessage.getData());
        if (notifJson.length() != 0) {
            Log.d(TAG, "Received notification#onMessageReceived: " + notifJson);
            NotificationObject parsedNotification;
            try {
                // Any parse exception is logged and the message is dropped.
                parsedNotification = NotificationUtil.createNotificationObject(notifJson);
            } catch (Exception e) {
                Log.w(TAG, "onMessage#GCMIntentSerive# - " + e.getLocalizedMessage());
                return;
            }
            // A notification is shown only if its API URL contains the configured domain as a
            // substring; a null URL or a null domain drops it without a log line.
            if (parsedNotification.getApiUrl() != null && config.getKPointDomain() != null) {
                if (parsedNotification.getApiUrl().contains(config.getKPointDomain())) {
                    try {
                        notifObject = parsedNotification;
                        // The helper is not kept, so its builder and manager are not available to
                        // later messages.
                        CreateNotificationHelper helper = new CreateNotificationHelper(this, handler, config);
                        helper.createNotifications(notifObject, true);
                    } catch (Exception ex) {
                        Log.e(TAG, "onMessage: failed to fetch notifications of type:" + parsedNotification, ex);
                    }
                }
            }
        }
    }
}
