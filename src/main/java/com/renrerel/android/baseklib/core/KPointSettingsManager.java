package com.renrerel.android.baseklib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renrerel.android.baseklib.interfaces.IKPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKPointSettingListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener.KPointSettingsChangedEvent;
import com.renrerel.android.baseklib.pojos.DomainPreferences;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.pojos.ValidateAccessTokenResponse;
import com.renrerel.android.baseklib.requests.GetDomainRequest;
import com.renrerel.android.baseklib.requests.GetUserInfoRequest;
import com.renrerel.android.baseklib.requests.ValidateAccessTokenRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KPointSettingsManager keeps the user, the domain and the app settings, saves them in the shared preferences
 * (user values encrypted) and tells the subscribed listeners about changes. Singleton.
 */
public class KPointSettingsManager implements IKPointSettingsManager, IKPointSettingListener {
    /** TAG **/
    private static final String TAG = KPointSettingsManager.class.getName();

    /** name of the shared preferences file **/
    public static final String KPOINT_PREFS_NAME = "kpoint_user_prefs";

    /** keys of the user values, stored encrypted with PREFS_ENCRYPTION_KEY **/
    public static final String kPointEncryptedUserDomainKey = "kPointEncryptedUserDomain";
    public static final String kPointEncryptedUserCabsSessionKey = "kPointEncryptedUserCabsSession";
    public static final String kPointEncryptedUserDisplayNameKey = "kPointEncryptedUserDisplayName";
    public static final String kPointEncryptedUserEmailKey = "kPointEncryptedUserEmail";
    public static final String kPointEncryptedUserNameKey = "kPointEncryptedUserName";
    public static final String kPointEncryptedUserId = "kPointEncryptedUserId";
    public static final String kPointEncryptedUserRole = "kPointEncryptedUserRole";
    public static final String kPointEncryptedUserRoleId = "kPointEncryptedUserRoleId";
    public static final String kPointEncryptedUserTimeZone = "kPointEncryptedUserTimeZone";
    /** "true" if the last launch came from a third party app, stored encrypted with THIRD_PARTY_ENCRYPTION_KEY **/
    public static final String isLastLauchWasthirdPartyApp = "isLastLauchWasthirdPartyApp";

    /** keys used by the readers of the preferences **/
    private static final String PREFS_ENCRYPTION_KEY = "YOUR_PREFS_ENCRYPTION_KEY";
    /**
     * Only the third party flag uses this key instead of PREFS_ENCRYPTION_KEY; readers must
     * decrypt with the matching one.
     */
    private static final String THIRD_PARTY_ENCRYPTION_KEY = "kPointAndroid616";

    private static final String kPointEncryptedUserOldDomainKey = "kPointEncryptedUserOldDomain";
    private static final String kPointEncryptedUserOldEmailKey = "kPointEncryptedUserOldEmail";
    private static final String kPointEncryptedUserCanCreateKapsuleKey = "kPointEncryptedUserCanCreateKapsule";
    private static final String kPointEncryptedUserGdprConsentKey = "kPointEncryptedUserGdprConsent";
    private static final String kPointEncryptedUserResumePreferenceKey = "kPointEncryptedUserResumePreference";
    private static final String kPointEncryptedThirdPartyDomainKey = "kPointEncryptedThirdPartyDomain";
    private static final String kPointEncryptedThirdPartyDisplayNameKey = "kPointEncryptedThirdPartyDisplayName";
    private static final String kPointEncryptedThirdPartyEmailKey = "kPointEncryptedThirdPartyEmail";
    private static final String kPointEncryptedThirdPartyClientIdKey = "kPointEncryptedThirdPartyClientId";
    private static final String kPointEncryptedThirdPartySecretKey = "kPointEncryptedThirdPartySecret";
    private static final String kPointEncryptedThirdPartyAccountKey = "kPointEncryptedThirdPartyAccount";
    private static final String kPointDomainHttpModeKey = "kPointDomainHttpMode";
    private static final String kPointDomainPreferencesKey = "kPointDomainPreferences";
    private static final String kPointExpiryIntervalKey = "kPointExpiryInterval";
    private static final String kPointAutoDownloadOnWifiKey = "kPointAutoDownloadOnWifi";
    private static final String kPointAutoDownloadOnMobileDataKey = "kPointAutoDownloadOnMobileData";
    /**
     * A prefix: the screen name is appended, giving one flag per screen.
     */
    private static final String kPointOnBoardingDoneKey = "kPointOnBoardingDone_";
    private static final String kPointGcmRegistrationIdKey = "kPointGcmRegistrationId";
    private static final String kPointAppVersionKey = "kPointAppVersion";
    private static final String kPointLastSentLogReportTimestampKey = "kPointLastSentLogReportTimestamp";
    private static final String kPointUserSavedListKey = "kPointUserSavedList";

    /** interval in days for which OKAPs are valid when neither the user nor the domain set one **/
    private static final float DEFAULT_EXPIRY_INTERVAL = 30f;

    /** The singleton instance. */
    private static KPointSettingsManager _instance = null;
    /** last saved instance of config **/
    private KPointConfig config;
    /** List of event listeners subscribed for change events */
    private ArrayList<IKPointSettingsChangedListener> listeners;
    /** network state, as last updated **/
    private boolean networkState = true;
    /** expiry interval in days set by the user, -1 if not set **/
    private float expiryInterval = -1;
    /** true when the server said the saved session is no longer valid **/
    private boolean sessionInvalid = false;
    /** domains found for the last email looked up **/
    private List<String> domainList = new ArrayList<>();
    /** domain in use before the last domain change **/
    private String kpointOldDomain;
    /** whether the running user info request should notify listeners **/
    private boolean notifyUserInfo;

    /**
     * Private constructor, instances not allowed.
     */
    private KPointSettingsManager(KPointConfig _config) {
        listeners = new ArrayList<IKPointSettingsChangedListener>();
        config = _config;
    }

    /**
     * To get an instance of the class.
     *
     * @return Instance of the class or creates an instance if it doesn't exist.
     */
    public synchronized static KPointSettingsManager getInstance(KPointConfig _config) {
        // Only the first call's config is kept; later arguments, null included, are ignored.
        if (_instance != null)
            return _instance;

        // If the first call passes null, config stays null and every method that reads it fails.
        _instance = new KPointSettingsManager(_config);

        return _instance;
    }

    /** @return the config the manager works on **/
    KPointConfig getKPointConfig() {
        return config;
    }

    /**
     * Dispatch event to all subscribed listeners.
     * @param event
     */
    private void dispatchEvent(KPointSettingsChangedEvent event) {
        // Dispatch runs over a copy, so a listener may add or remove listeners while handling the
        // event.
        ArrayList<IKPointSettingsChangedListener> proxy = (ArrayList<IKPointSettingsChangedListener>) listeners.clone();
        for (IKPointSettingsChangedListener listener : proxy) {
            listener.onKPointSettingsChangedEvent(event);
        }
    }

    private SharedPreferences getPrefs() {
        // Needs the config's application context to be set.
        return config.getApplicationContext().getSharedPreferences(KPOINT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String readEncrypted(SharedPreferences prefs, String key) {
        // A missing key gives null; a value that does not decrypt throws IllegalStateException.
        return KPointConfig.decrypt(prefs.getString(key, null), PREFS_ENCRYPTION_KEY);
    }

    private void putEncrypted(SharedPreferences.Editor editor, String key, String value) {
        // A null value encrypts to null, and putString with null removes the key, so it later
        // reads back as null.
        editor.putString(key, KPointConfig.encrypt(value, PREFS_ENCRYPTION_KEY));
    }

    /**
     * Loads the saved user, domain and settings into the config.
     *
     * @param notify true to send USER_INFO to the listeners afterwards
     */
    public void loadUserDefaultsFromSharedPrefs(boolean notify) {
        SharedPreferences prefs = getPrefs();

        // The domain is applied only when one is saved; otherwise the config keeps its current
        // domain.
        String domain = readEncrypted(prefs, kPointEncryptedUserDomainKey);
        if (domain != null) {
            config.setKPointDomain(domain);
        }
        String httpMode = prefs.getString(kPointDomainHttpModeKey, null);
        if (httpMode != null) {
            config.setHttpMode(httpMode);
        }

        User user = new User();
        // The user's domain is the saved one, null if none, even when the config keeps another
        // domain.
        user.setDomain(domain);
        user.setCabsSession(readEncrypted(prefs, kPointEncryptedUserCabsSessionKey));
        user.setDisplayname(readEncrypted(prefs, kPointEncryptedUserDisplayNameKey));
        user.setEmail(readEncrypted(prefs, kPointEncryptedUserEmailKey));
        user.setUsername(readEncrypted(prefs, kPointEncryptedUserNameKey));
        user.setUser_role(readEncrypted(prefs, kPointEncryptedUserRole));
        user.setTimezone_name(readEncrypted(prefs, kPointEncryptedUserTimeZone));
        user.setOldDomain(readEncrypted(prefs, kPointEncryptedUserOldDomainKey));
        user.setOldEmail(readEncrypted(prefs, kPointEncryptedUserOldEmailKey));
        String uid = readEncrypted(prefs, kPointEncryptedUserId);
        if (uid != null) {
            // Saved through String.valueOf, so parseInt reads it back; any other text throws
            // NumberFormatException.
            user.setUid(Integer.parseInt(uid));
        }
        String roleId = readEncrypted(prefs, kPointEncryptedUserRoleId);
        if (roleId != null) {
            user.setRole_id(Integer.parseInt(roleId));
        }
        // A missing value parses as false.
        user.setCan_create_kapsule(Boolean.parseBoolean(readEncrypted(prefs, kPointEncryptedUserCanCreateKapsuleKey)));
        user.setGdpr_consent(Boolean.parseBoolean(readEncrypted(prefs, kPointEncryptedUserGdprConsentKey)));
        String resumePreference = readEncrypted(prefs, kPointEncryptedUserResumePreferenceKey);
        if (resumePreference != null) {
            // Saved as the constant's name(); an unknown name throws IllegalArgumentException.
            user.setResumePreference(User.ResumePreferences.valueOf(resumePreference));
        }
        config.setUser(user);

        String domainPreferences = prefs.getString(kPointDomainPreferencesKey, null);
        if (domainPreferences != null) {
            try {
                // The JSON is the one saveKpointDomainPrefences writes. If it cannot be read, the
                // current preferences stay.
                config.setKPointDomainPreferences(new DomainPreferences(new JSONObject(domainPreferences)));
            } catch (JSONException e) {
                Log.e(TAG, "loadUserDefaultsFromSharedPrefs: could not read domain preferences", e);
            }
        }

        // -1 means no user value, so getExpiryInterval falls back.
        expiryInterval = prefs.getFloat(kPointExpiryIntervalKey, -1);

        if (notify) {
            dispatchEvent(KPointSettingsChangedEvent.USER_INFO);
        }
    }

    /**
     * Saves the network state and tells the listeners when it changed.
     */
    public void updateNetworkState(boolean state) {
        // Only changes are dispatched. The state starts true, so a first connected report sends
        // nothing.
        if (networkState == state) {
            return;
        }
        networkState = state;
        dispatchEvent(state ? KPointSettingsChangedEvent.NETWORK_CONNECTED : KPointSettingsChangedEvent.NETWORK_DISCONNECTED);
    }

    @Override
    public boolean getNetworkState() {
        return networkState;
    }

    @Override
    public User getUser() {
        return config.getUser();
    }

    /**
     * Fetches the user of a session from the server; the result replaces the saved user.
     *
     * @param ksid      session cookie of the login
     * @param firstLoad true at login: USER_INFO goes to the listeners on success and a failure empties the user
     */
    @Override
    public void getUserInfo(String ksid, boolean firstLoad) {
        // One flag is shared by all running requests: the latest call decides for every response
        // that arrives after it.
        notifyUserInfo = firstLoad;
        Map<String, String> params = new HashMap<>();
        params.put("ksid", ksid);
        new GetUserInfoRequest(this).submitRequest(config, config.getKPointRESTUrlManager().getUserInfoURL(), params, "getUserInfoTAG");
    }

    /**
     * @return days for which OKAPs are valid: the interval the user set, else the domain's offline expiry days,
     * else DEFAULT_EXPIRY_INTERVAL
     */
    @Override
    public float getExpiryInterval() {
        // A user value of 0 is returned as is; only a negative value counts as not set. A domain
        // value of 0 or less falls through to 30.
        if (expiryInterval >= 0) {
            return expiryInterval;
        }
        DomainPreferences domainPreferences = config.getKPointDomainPreferences();
        if (domainPreferences != null && domainPreferences.getOffline_expiry_days() > 0) {
            return domainPreferences.getOffline_expiry_days();
        }
        return DEFAULT_EXPIRY_INTERVAL;
    }

    @Override
    public void setExpiryInterval(float expiryInterval) {
        this.expiryInterval = expiryInterval;
        // apply writes in the background; the field is set first, so reads in this process see the
        // new value at once.
        getPrefs().edit().putFloat(kPointExpiryIntervalKey, expiryInterval).apply();
    }

    /**
     * Tells the listeners that an OKAP expired.
     */
    @Override
    public void onOkapExpiryEvent() {
        dispatchEvent(KPointSettingsChangedEvent.OKAP_EXPIRY);
    }

    @Override
    public void initKPointSettingsManager() {
        loadUserDefaultsFromSharedPrefs(false);
    }

    @Override
    public boolean isSessionInvalid() {
        return sessionInvalid;
    }

    @Override
    public void clearSessionInvalid() {
        sessionInvalid = false;
    }

    @Override
    public boolean getAutoDownloadOnWifiFlag() {
        // False when never set.
        return getPrefs().getBoolean(kPointAutoDownloadOnWifiKey, false);
    }

    @Override
    public void setAutoDownloadOnWifiFlag(boolean bAutoDownload) {
        getPrefs().edit().putBoolean(kPointAutoDownloadOnWifiKey, bAutoDownload).apply();
    }

    @Override
    public boolean getAutoDownloadOnMobileDataFlag() {
        return getPrefs().getBoolean(kPointAutoDownloadOnMobileDataKey, false);
    }

    @Override
    public void setAutoDownloadOnMobileDataFlag(boolean bAutoDownload) {
        getPrefs().edit().putBoolean(kPointAutoDownloadOnMobileDataKey, bAutoDownload).apply();
    }

    /**
     * @see IKPointSettingsManager#addEventListener(IKPointSettingsChangedListener)
     */
    @Override
    public void addEventListener(IKPointSettingsChangedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    /**
     * To remove event listener from listeners collection.
     */
    @Override
    public void removeEventListener(IKPointSettingsChangedListener listener) {
        // Removing an unknown listener does nothing.
        listeners.remove(listener);
    }

    /**
     * @return a copy of the subscribed listeners
     */
    @Override
    public List<IKPointSettingsChangedListener> getEventListener() {
        return new ArrayList<IKPointSettingsChangedListener>(listeners);
    }

    @Override
    public String getKpointOldDomain() {
        return kpointOldDomain;
    }

    @Override
    public List<String> getDomainList() {
        // The live list, replaced by each lookup result.
        return domainList;
    }

    /**
     * Looks up the domains of an email; DEFAULT_DOMAIN goes to the listeners when the list is in.
     */
    @Override
    public void getDomainByEmail(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        new GetDomainRequest(this).submitRequest(config, config.getKPointRESTUrlManager().getDomainsForEmailURL(), params, null);
    }

    /**
     * @param cookie session value to use for the current user
     */
    @Override
    public void setSessionFromCookieForCurrentUser(String cookie) {
        // Not a login: USER_LOGGED_IN is not sent and the invalid session flag stays.
        updateUserCabSessionId(cookie, false);
    }

    /**
     * Signs the user out locally: keeps domain and email as the old ones and drops the rest, then saves.
     */
    @Override
    public void emptyUserInfo() {
        User user = config.getUser();
        User emptyUser = new User();
        emptyUser.setDomain(user.getDomain());
        // Example: a user with domain d and email e becomes domain d, old domain d, old email e.
        // With no domain or email, the earlier old values stay.
        emptyUser.setOldDomain(user.getDomain() != null ? user.getDomain() : user.getOldDomain());
        emptyUser.setOldEmail(user.getEmail() != null ? user.getEmail() : user.getOldEmail());
        config.setUser(emptyUser);
        // Saved before the event, so listeners that read the preferences see the signed-out user.
        saveKPointPrefereces();
        dispatchEvent(KPointSettingsChangedEvent.USER_LOGGED_OUT);
    }

    @Override
    public String getMPIDForCurrentUserSession() {
        return KPointRESTClient.getInstance().getMPCookieFromCookieStore(config.getKPointDomain());
    }

    @Override
    public void setMPIDForCurrentUserSession(String mpid) {
        KPointRESTClient.getInstance().addMPCookieTOCookieStore(config.getKPointDomain(), mpid);
    }

    /**
     * Saves the session of the current user.
     *
     * @param cabLoggedin true if the session comes from a login: clears the invalid session flag and sends
     *                    USER_LOGGED_IN
     */
    @Override
    public void updateUserCabSessionId(String sessionId, boolean cabLoggedin) {
        config.getUser().setCabsSession(sessionId);
        // Saved before USER_LOGGED_IN is sent.
        saveKPointPrefereces();
        if (cabLoggedin) {
            // Cleared before dispatch, so listeners see a valid session.
            sessionInvalid = false;
            dispatchEvent(KPointSettingsChangedEvent.USER_LOGGED_IN);
        }
    }

    @Override
    public void onBoardingDone(String screen) {
        getPrefs().edit().putBoolean(kPointOnBoardingDoneKey + screen, true).apply();
    }

    @Override
    public boolean getOnBoardingDone(String screen) {
        return getPrefs().getBoolean(kPointOnBoardingDoneKey + screen, false);
    }

    /**
     * Switches to a domain, keeps the one before as the old domain, saves and sends DOMAIN_CHANGED.
     */
    @Override
    public void loadKPointDomain(String domain) {
        String previous = config.getKPointDomain();
        // Without a previous domain, the old domain stays as it was.
        if (previous != null) {
            kpointOldDomain = previous;
            config.getUser().setOldDomain(previous);
        }
        // The config and the user both take the new domain before saving, so the saved domain
        // matches.
        config.setKPointDomain(domain);
        config.getUser().setDomain(domain);
        saveKPointPrefereces();
        dispatchEvent(KPointSettingsChangedEvent.DOMAIN_CHANGED);
    }

    /**
     * @param mode scheme to reach the domain
     */
    @Override
    public void saveKpointDomainHTTPMode(String mode) {
        config.setHttpMode(mode);
        // Saves the trimmed value from the config, without "://".
        getPrefs().edit().putString(kPointDomainHttpModeKey, config.getHttpMode()).apply();
    }

    /**
     * Puts the domain's preferences in the config and saves them.
     */
    @Override
    public void saveKpointDomainPrefences(DomainPreferences domainPrefences) {
        // The config takes the new preferences even if building the JSON fails; in that case
        // nothing is saved.
        config.setKPointDomainPreferences(domainPrefences);
        JSONObject json = new JSONObject();
        try {
            json.put("autokap_max_video_size_mb", domainPrefences.getAutokap_max_videosize_mb());
            json.put("server_epoch", domainPrefences.getServer_epoch());
            json.put("domain", domainPrefences.getDomain());
            json.put("auth_type", domainPrefences.getPrimaryAuthType().toString());
            json.put("auth_types", domainPrefences.getAuthTypeArrayToString());
            json.put("support_email", domainPrefences.getSupportEmail());
            // Flags are stored as 1 or 0.
            json.put("terms_of_use_enabled_flag", domainPrefences.isTerms_of_use_enabled_flag() ? 1 : 0);
            json.put("ext_kapsule_sharing_flag", domainPrefences.isExt_kapsule_sharing_flag() ? 1 : 0);
            json.put("live_event_enabled_for_creators", domainPrefences.getLive_event_enabled_for_creators());
            json.put("live_event_enabled", domainPrefences.getLive_event_enabled_flag());
            json.put("offline.expiry.days", domainPrefences.getOffline_expiry_days());
            json.put("speed.controls.enabled", domainPrefences.getSpeed_controls_enabled());
            json.put("high.precision.enabled", domainPrefences.getHigh_precision_enabled());
        } catch (JSONException e) {
            Log.e(TAG, "saveKpointDomainPrefences: ", e);
            return;
        }
        getPrefs().edit().putString(kPointDomainPreferencesKey, json.toString()).apply();
    }

    @Override
    public String getDomainFromPrefs() {
        return readEncrypted(getPrefs(), kPointEncryptedUserDomainKey);
    }

    @Override
    public DomainPreferences getDomainPreferences() {
        return config.getKPointDomainPreferences();
    }

    @Override
    public String getGcmRegistrationIdFromPrefs() {
        return getPrefs().getString(kPointGcmRegistrationIdKey, null);
    }

    @Override
    public void saveGCMRegistrationIdToPrefs(String gcmRegistrationId) {
        getPrefs().edit().putString(kPointGcmRegistrationIdKey, gcmRegistrationId).apply();
    }

    /**
     * Saves the launch by a third party app and what it passed.
     */
    @Override
    public void savethirdPartyAppPrefereces(String domain, String displayName, String email, String clientId, String secret, String isThirdPartyApp, String account) {
        SharedPreferences.Editor editor = getPrefs().edit();
        putEncrypted(editor, kPointEncryptedThirdPartyDomainKey, domain);
        putEncrypted(editor, kPointEncryptedThirdPartyDisplayNameKey, displayName);
        putEncrypted(editor, kPointEncryptedThirdPartyEmailKey, email);
        putEncrypted(editor, kPointEncryptedThirdPartyClientIdKey, clientId);
        putEncrypted(editor, kPointEncryptedThirdPartySecretKey, secret);
        putEncrypted(editor, kPointEncryptedThirdPartyAccountKey, account);
        // Encrypted with THIRD_PARTY_ENCRYPTION_KEY, unlike the other values; a null flag removes
        // the key.
        editor.putString(isLastLauchWasthirdPartyApp, KPointConfig.encrypt(isThirdPartyApp, THIRD_PARTY_ENCRYPTION_KEY));
        editor.apply();
    }

    /**
     * Saves that the last launch was not by a third party app.
     */
    @Override
    public void saveNotthirdPartyAppPrefereces() {
        // Stored as the encrypted text "false", with the same key as the third party flag.
        getPrefs().edit().putString(isLastLauchWasthirdPartyApp, KPointConfig.encrypt("false", THIRD_PARTY_ENCRYPTION_KEY)).apply();
    }

    /**
     * Saves the current user, domain and app version.
     */
    @Override
    public void saveKPointPrefereces() {
        User user = config.getUser();
        SharedPreferences.Editor editor = getPrefs().edit();
        // All values go into one editor and are applied together; a null value removes its key.
        putEncrypted(editor, kPointEncryptedUserDomainKey, config.getKPointDomain());
        putEncrypted(editor, kPointEncryptedUserCabsSessionKey, user.getCabsSession());
        putEncrypted(editor, kPointEncryptedUserDisplayNameKey, user.getDisplayname());
        putEncrypted(editor, kPointEncryptedUserEmailKey, user.getEmail());
        putEncrypted(editor, kPointEncryptedUserNameKey, user.getUsername());
        putEncrypted(editor, kPointEncryptedUserId, String.valueOf(user.getUserId()));
        putEncrypted(editor, kPointEncryptedUserRole, user.getUser_role());
        putEncrypted(editor, kPointEncryptedUserRoleId, String.valueOf(user.getRole_id()));
        putEncrypted(editor, kPointEncryptedUserTimeZone, user.getTimezone_name());
        putEncrypted(editor, kPointEncryptedUserOldDomainKey, user.getOldDomain());
        putEncrypted(editor, kPointEncryptedUserOldEmailKey, user.getOldEmail());
        putEncrypted(editor, kPointEncryptedUserCanCreateKapsuleKey, String.valueOf(user.getCan_create_kapsule()));
        putEncrypted(editor, kPointEncryptedUserGdprConsentKey, String.valueOf(user.isGdpr_consent()));
        putEncrypted(editor, kPointEncryptedUserResumePreferenceKey, user.getResumePreference().name());
        editor.putString(kPointDomainHttpModeKey, config.getHttpMode());
        // Recorded so that getAppVersionKeyFromPrefs can tell which version saved last.
        editor.putInt(kPointAppVersionKey, BaseKLibUtil.getAppVersion(config));
        editor.apply();
    }

    /**
     * @return version code of the app that last saved the preferences, 0 if none
     */
    @Override
    public int getAppVersionKeyFromPrefs() {
        return getPrefs().getInt(kPointAppVersionKey, 0);
    }

    @Override
    public long getLastSentLogReportTimestampFromPrefs() {
        return getPrefs().getLong(kPointLastSentLogReportTimestampKey, 0);
    }

    @Override
    public void saveLastSentLogReportTimestampToPrefs(long timestamp) {
        getPrefs().edit().putLong(kPointLastSentLogReportTimestampKey, timestamp).apply();
    }

    @Override
    public void setSavedList(String saveList) {
        getPrefs().edit().putString(kPointUserSavedListKey, saveList).apply();
    }

    @Override
    public String getUserSavedList() {
        return getPrefs().getString(kPointUserSavedListKey, null);
    }

    /**
     * Asks the server whether the saved session is still valid; if not, the user is emptied and the
     * session marked invalid.
     */
    @Override
    public void validateAccessToken() {
        Map<String, String> params = new HashMap<>();
        params.put("token", config.getUser().getCabsSession());
        new ValidateAccessTokenRequest(this).submitRequest(config, config.getKPointRESTUrlManager().getValidateAccessTokenURL(), params, "validateAccessTokenTAG");
    }

    /* IKPointSettingListener event handlers */

    @Override
    public void onUserInfoSuccess(User user) {
        User current = config.getUser();
        // The session and the old domain and email are kept from the current user, not taken from
        // the response.
        user.setCabsSession(current.getCabsSession());
        if (user.getDomain() == null) {
            // A response without a domain takes the config's domain.
            user.setDomain(config.getKPointDomain());
        }
        user.setOldDomain(current.getOldDomain());
        user.setOldEmail(current.getOldEmail());
        config.setUser(user);
        saveKPointPrefereces();
        if (notifyUserInfo) {
            dispatchEvent(KPointSettingsChangedEvent.USER_INFO);
        }
    }

    @Override
    public void onUserInfoFailure(String message) {
        Log.w(TAG, "onUserInfoFailure: " + message);
        // Only a first load empties the user on failure; later refreshes keep it.
        if (notifyUserInfo) {
            emptyUserInfo();
        }
    }

    @Override
    public void onValidateAccessTokenSuccess(ValidateAccessTokenResponse response) {
        // A valid session changes nothing.
        if (!response.isValid()) {
            Log.i(TAG, "onValidateAccessTokenSuccess: session is no longer valid");
            // Set before emptyUserInfo, so USER_LOGGED_OUT listeners see isSessionInvalid as true.
            sessionInvalid = true;
            emptyUserInfo();
        }
    }

    @Override
    public void onValidateAccessTokenFailure(String message) {
        // A failed check leaves the user and the flag unchanged.
        Log.w(TAG, "onValidateAccessTokenFailure: " + message);
    }

    @Override
    public void onDomainListSuccess(List<String> list) {
        domainList = list;
        // Listeners read the result through getDomainList.
        dispatchEvent(KPointSettingsChangedEvent.DEFAULT_DOMAIN);
    }

    @Override
    public void onDomainListFailure(String message) {
        Log.w(TAG, "onDomainListFailure: " + message);
        // Emptied so that DEFAULT_DOMAIN listeners never see the domains of the previous email.
        domainList = new ArrayList<>();
        dispatchEvent(KPointSettingsChangedEvent.DEFAULT_DOMAIN);
    }

    @Override
    public void onNetworkUnavailable() {
        // Goes through updateNetworkState, so repeated calls dispatch only once.
        updateNetworkState(false);
    }
}
