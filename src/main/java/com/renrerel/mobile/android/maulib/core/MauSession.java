package com.renrerel.mobile.android.maulib.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.interfaces.IKPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKPointConfigListener;
import com.renrerel.android.baseklib.pojos.ValidateAppResponse;
import com.renrerel.android.baseklib.requests.ValidateAppRequest;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauSession;
import com.renrerel.mobile.android.maulib.api.listener.IMauSessionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * MauSession asks the KPoint domain whether it allows the app and switches to a new domain once the domain allows
 * the app on it. Results and errors go to the {@link IMauSessionListener}. The drawer menu is not the session's: the
 * activity fetches it itself when it shows its home, the one screen that takes it; a menu fetched after the validation
 * would reach the activity before or without its home (sign in, onboarding, a list opened from a link).
 */
public class MauSession implements IMauSession, IKPointConfigListener {
    /** TAG **/
    private static final String TAG = MauSession.class.getName();

    private IMauManager mauManager;
    private IMauSessionListener mauSessionListener;
    private MauSessionState sessionState;
    /** domain to switch to once it allows the app, null while validating the current domain **/
    private String pendingDomain;

    MauSession(IMauManager mauManager) {
        this.mauManager = mauManager;
        this.sessionState = MauSessionState.INIT;
    }

    /**
     * Validates the app on the current domain; nothing to validate while no domain is set (the domain comes
     * with {@link #changeKPointDomain(String)}).
     *
     * @param appToken not used by the validation
     */
    @Override
    public void onAppInit(String appToken) {
        KPointConfig config = mauManager.getKPointConfig();
        if (config.getKPointDomain() == null) {
            Log.i(TAG, "onAppInit: no domain set yet");
            return;
        }
        // Validating the current domain: a domain still pending from an earlier changeKPointDomain
        // must not be switched to when this validation succeeds.
        pendingDomain = null;
        validateApp(config.getKPointRESTUrlManager().getValidateAppURL());
    }

    @Override
    public MauSessionState getSessionState() {
        return sessionState;
    }

    /**
     * Validates the app on a domain; if the domain allows the app, the settings manager switches to it
     * (DOMAIN_CHANGED goes to the settings listeners) and onValidateAppSuccess to the listener.
     */
    @Override
    public void changeKPointDomain(String kpointDomain) {
        // A separate config only builds the validate URL for the new domain, so the current config
        // is not touched until the domain allows the app. The http mode is carried over; the app
        // id and version still come from the current config in validateApp.
        KPointConfig domainConfig = new KPointConfig();
        domainConfig.setHttpMode(mauManager.getKPointConfig().getHttpMode());
        domainConfig.setKPointDomain(kpointDomain);
        // Set before the request is submitted, because the success handler reads it to know which
        // domain to switch to.
        pendingDomain = kpointDomain;
        validateApp(domainConfig.getKPointRESTUrlManager().getValidateAppURL());
    }

    @Override
    public void setMauSessionListener(IMauSessionListener mauSessionListener) {
        this.mauSessionListener = mauSessionListener;
    }

    private void validateApp(String url) {
        KPointConfig config = mauManager.getKPointConfig();
        // The state is GETTING_APP_ALLOWED from here until one of the listener handlers below
        // runs.
        sessionState = MauSessionState.GETTING_APP_ALLOWED;
        Map<String, String> params = new HashMap<>();
        params.put("client_id", config.getKPointAppId());
        params.put("app_version", config.getAppVersion());
        Log.i(TAG, "validateApp: " + url);
        new ValidateAppRequest(this).submitRequest(config, url, params, null);
    }

    private void sendError(KPointErrorCode errorCode) {
        if (mauSessionListener != null) {
            mauSessionListener.onMauSessionError(errorCode);
        }
    }

    /* IKPointConfigListener event handlers */

    @Override
    public void onValidateAppSuccess(ValidateAppResponse response) {
        Log.i(TAG, "onValidateAppSuccess: " + response);
        // An invalid version is reported as an update even when the app stays allowed. Only a
        // forced update also blocks it below, so a blocked app can get both callbacks with the
        // same message.
        if (!response.isValid() && mauSessionListener != null) {
            mauSessionListener.onAppUpdateAvailable(response.getMsg());
        }
        // a domain that refuses the app, or an update it forces, blocks the app
        if (!response.isAppAllowed() || (!response.isValid() && response.isForce())) {
            sessionState = MauSessionState.APP_BLOCKED;
            // A domain that blocks the app is never loaded.
            pendingDomain = null;
            if (mauSessionListener != null) {
                mauSessionListener.onMauSessionError(response.getMsg());
            }
            return;
        }
        sessionState = MauSessionState.APP_ALLOWED;
        IKPointSettingsManager settingsMgr = mauManager.getKPointSettingsMgr();
        // The domain preferences are saved before the domain switch and before the listener hears
        // of the success.
        if (response.getDomain_preferences() != null) {
            settingsMgr.saveKpointDomainPrefences(response.getDomain_preferences());
        }
        if (pendingDomain != null) {
            // Copied and cleared before loading, so the domain is loaded once; a later success
            // with no new changeKPointDomain loads nothing.
            String domain = pendingDomain;
            pendingDomain = null;
            settingsMgr.loadKPointDomain(domain);
        }
        // Sent after the switch, so the listener already sees the new domain.
        if (mauSessionListener != null) {
            mauSessionListener.onValidateAppSuccess();
        }
    }

    @Override
    public void onValidateAppFail() {
        Log.w(TAG, "onValidateAppFail: could not validate the app");
        // The pending domain is dropped on failure, so the session stays on the current domain.
        sessionState = MauSessionState.ERROR_GETTING_APP_ALLOWED;
        pendingDomain = null;
        sendError(KPointErrorCode.UNKNOWN);
    }

    @Override
    public void onNetworkUnavailable() {
        // Handled like a failed validation: the pending domain is dropped and the session stays on
        // the current domain.
        sessionState = MauSessionState.ERROR_GETTING_APP_ALLOWED;
        pendingDomain = null;
        sendError(KPointErrorCode.NO_NETWORK);
    }
}
