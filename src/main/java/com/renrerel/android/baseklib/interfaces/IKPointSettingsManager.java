/*
 * Declares the session-wide settings contract: network state, the current user and session cookie,
 * OKAP expiry interval, auto-download flags for Wi-Fi and mobile data, domain selection and
 * preferences, push registration id, onboarding flags and log-report timestamps. Getters return
 * stored values directly. Lookups such as getUserInfo and getDomainByEmail return void, so their
 * results reach callers some other way. Settings-changed listeners are added, removed and listed
 * through this manager.
 */
package com.renrerel.android.baseklib.interfaces;

import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.DomainPreferences;
import com.renrerel.android.baseklib.pojos.User;

import java.util.List;

public interface IKPointSettingsManager {
    public boolean getNetworkState();
    public User getUser();
    public void getUserInfo(String ksid, boolean firstLoad);

    /**
     * Returns the interval for which OKAPs are valid
     */
    public float getExpiryInterval();

    public void setExpiryInterval(float expiryInterval);
    public void onOkapExpiryEvent();

    public void initKPointSettingsManager();
    /**
     * Used together with clearSessionInvalid, which resets this flag.
     */
    public boolean isSessionInvalid();
    public void clearSessionInvalid();
     public boolean getAutoDownloadOnWifiFlag();
     public void setAutoDownloadOnWifiFlag(boolean bAutoDownload);
     public boolean getAutoDownloadOnMobileDataFlag();
    public void setAutoDownloadOnMobileDataFlag(boolean bAutoDownload);
    public void addEventListener(IKPointSettingsChangedListener listener);
    public void removeEventListener(IKPointSettingsChangedListener listener);
    /**
     * Returns the registered settings-changed listeners as a list.
     */
    public List<IKPointSettingsChangedListener> getEventListener();

     public String getKpointOldDomain();
    public List<String> getDomainList();
    public void getDomainByEmail(String email);
    public void setSessionFromCookieForCurrentUser(String cookie);
    public void emptyUserInfo();
    /**
     * Paired with setMPIDForCurrentUserSession, and tied to the current user's session.
     */
    public String getMPIDForCurrentUserSession();
     public void setMPIDForCurrentUserSession(String mpid);
    public void updateUserCabSessionId(String sessionId, boolean cabLoggedin);
     /**
      * Onboarding completion is keyed by screen name and read back with getOnBoardingDone.
      */
     public void onBoardingDone(String screen);
    public boolean getOnBoardingDone(String screen);
    public void loadKPointDomain(String domain);
    public void saveKpointDomainHTTPMode(String mode);
     public void saveKpointDomainPrefences(DomainPreferences domainPrefences);
    public String getDomainFromPrefs();
    public DomainPreferences getDomainPreferences();
    public String getGcmRegistrationIdFromPrefs();
    public void saveGCMRegistrationIdToPrefs(String gcmRegistrationId);
    /**
     * Every third-party setting, including the isThirdPartyApp flag, is passed as a string.
     * saveNotthirdPartyAppPrefereces is the non-third-party counterpart.
     */
    public void savethirdPartyAppPrefereces(String domain, String displayName, String email,  String clientId, String secret, String isThirdPartyApp, String account);
    public void saveNotthirdPartyAppPrefereces();
    public void saveKPointPrefereces();
     public int getAppVersionKeyFromPrefs();
    /**
     * The timestamp is a long and pairs with saveLastSentLogReportTimestampToPrefs.
     */
    public long getLastSentLogReportTimestampFromPrefs();
    public void saveLastSentLogReportTimestampToPrefs(long timestamp);
     public void setSavedList(String saveList);
    public void validateAccessToken();

    String getUserSavedList();
}
