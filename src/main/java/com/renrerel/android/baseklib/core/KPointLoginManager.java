package com.renrerel.android.baseklib.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.interfaces.IKPointLoginManager;
import com.renrerel.android.baseklib.listeners.IKPointLoginListener;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.requests.KPointLogoutRequest;

import java.util.ArrayList;

/**
 *  KPointLoginManager manages login/logout workflow at KPoint. Singleton.
 */

public class KPointLoginManager implements IKPointLoginManager, IKPointLoginListener {
    /** TAG **/
    private static final String TAG = KPointLoginManager.class.getName();
    /** Login state change events **/
    public enum KPointLoginStateChangeEvent {
        LoginSuccess("login success"),
        LoginFailed("login failed"),
        LogoutSuccess("logout success"),
        LogoutFailed("logout failed");

        private String description;

        KPointLoginStateChangeEvent(String _description) {
            description = _description;
        }

        public String getDescription() {
            return description;
        }
    }
    /** The singleton instance. */
    private static KPointLoginManager _instance = null;
    /** last saved instance of config **/
    private KPointConfig config;
    /** List of event listeners subscribed for change events */
    ArrayList<IKPointLoginListener> listeners;

    /**
     * Private constructor, instances not allowed.
     */
    private KPointLoginManager(KPointConfig _config) {
        listeners = new ArrayList<IKPointLoginListener>();
        config = _config;
    }

    /**
     * Dispatch event to all subscribed listeners.
     * @param event
     */
    private void dispatchEvent(KPointLoginStateChangeEvent event, String errorMsg) {
        // Iterate over a copy so a listener may add or remove listeners from inside its callback
        // without breaking this loop.
        ArrayList<IKPointLoginListener> proxy = (ArrayList<IKPointLoginListener>)listeners.clone();
        if (proxy == null)
            return;
        for (IKPointLoginListener listener: proxy) {
            switch (event) {
                case LoginFailed:
                    listener.onLoginFailed(errorMsg);
                    break;
                case LoginSuccess:
                    listener.onLoginSuccess();
                    break;
                case LogoutFailed:
                    listener.onLogoutFailed(errorMsg);
                    break;
                case LogoutSuccess:
                    listener.onLogoutSuccess();
                    break;
            }
        }
    }

    /**
     * To get an instance of the class.
     *
     * @return Instance of the class or creates an instance if it doesn't exist.
     */
    public synchronized static KPointLoginManager getInstance(KPointConfig _config) {
        // Only the first caller's config is kept. Later calls return the existing instance and
        // ignore their _config argument.
        if (_instance != null)
            return _instance;

        _instance = new KPointLoginManager(_config);

        return _instance;
    }

    /**
     * @see IKPointLoginManager#addEventListener(com.renrerel.android.baseklib.listeners.IKPointLoginListener)
     */
    @Override
    public void addEventListener(IKPointLoginListener listener) {
        if (listener == null)
            return;
        // Duplicates are not filtered, so a listener added twice receives every event twice.
        listeners.add(listener);
    }

    /**
     * @see IKPointLoginManager#doLogin()
     */
    @Override
    public void doLogin() {
        // No server call is made here. LoginSuccess goes to all listeners at once, with an empty
        // message.
        dispatchEvent(KPointLoginStateChangeEvent.LoginSuccess,"");
    }

    /**
     * Logs out of KPoint server only.
     */
    @Override
    public void doLogout() {
        try {
            // The catch only covers KPointApiException thrown while building or submitting the
            // request. The logout result itself arrives later through onLogoutSuccess or
            // onLogoutFailed.
            logout();
        } catch (KPointApiException e) {
            Log.e(TAG, "doLogout: ", e);
        }
    }

    /**
     * @see IKPointLoginManager#isUserLoggedIn()
     */
    @Override
    public boolean isUserLoggedIn() {
        //if the user has a saved session, user is logged in
        User user = KPointSettingsManager.getInstance(config).getUser();
        // Login state depends only on a locally saved session being non-null. The server is not
        // asked.
        if (user.getCabsSession() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs out of KPoint server only.
     *
     */
    public void logout() {
        KPointRESTUrlManager urlManager = config.getKPointRESTUrlManager();
        final String url = urlManager.getKPointLogoutURL();
        // With no logout URL nothing is sent and no event is dispatched, so listeners hear neither
        // success nor failure.
        if (url == null) {
            Log.e(TAG, "doLogout(): url string is null");
            return;
        }

        // This manager is the request's listener, which routes the server result back into
        // onLogoutSuccess or onLogoutFailed here.
        KPointLogoutRequest kpointLogoutRequest = new KPointLogoutRequest(this);
        kpointLogoutRequest.submitRequest(config, url, null, null);
    }

    /**
     * IKPointLoginListener event handler.
     */
    @Override
    public void onLoginSuccess() {
    }

    /**
     * IKPointLoginListener event handler.
     */
    @Override
    public void onLogoutSuccess() {
        Log.d(TAG, "onLogoutResultSuccess:");
        try {
            // User info is cleared before the event goes out, so listeners see a logged-out state.
            // LogoutSuccess is dispatched even if clearing throws.
            KPointSettingsManager.getInstance(config).emptyUserInfo();
        } catch (KPointApiException e) {
            Log.e(TAG, "doLogout: ", e);
        }
        dispatchEvent(KPointLoginStateChangeEvent.LogoutSuccess,"");
    }

    /**
     * IKPointLoginListener event handler.
     */
    @Override
    public void onLogoutFailed(String _errorMsg) {
        Log.w(TAG, "onLogoutResultFailure(): Logout failed : " + _errorMsg);

        // Local user info is cleared even when the server logout fails.
        try {
            //assume session is invalid and empty userinfo
            KPointSettingsManager.getInstance(config).emptyUserInfo();
        } catch (KPointApiException e) {
            Log.e(TAG, "doLogout: ", e);
        }

        // The server error text is logged but not passed on; listeners get an empty message.
        dispatchEvent(KPointLoginStateChangeEvent.LogoutFailed, "");
    }

    /**
     * IKPointLoginListener event handler.
     */
    @Override
    public void onLoginFailed(String _errorMsg) {
        try {
            // This starts an asynchronous logout and does not wait for it. Listeners get
            // LoginFailed first and may later also get a logout event.
            logout();   //logout of kpoint that might have been logged in
        } catch (KPointApiException e) {
            Log.e(TAG, "onLoginFailed: logout failed with exception: " , e);
        }

        dispatchEvent(KPointLoginStateChangeEvent.LoginFailed, _errorMsg);
    }

    /* The following listener events are not handled. */

    @Override
    public void onPostGoogleUserToKPointSuccess(String googleSigninResponse) {

    }

    @Override
    public void onPostGoogleUserToKPointFailure(String googleSigninResponse) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * To remove event listener from listeners collection.
     *
     * @param listener
     */
    @Override
    public void removeEventListener(IKPointLoginListener listener) {
        if (listener == null)
            return;
        // ArrayList.remove drops only the first occurrence, so a listener added twice needs two
        // removals.
        if (listeners.contains(listener))
            listeners.remove(listener);
    }
}
