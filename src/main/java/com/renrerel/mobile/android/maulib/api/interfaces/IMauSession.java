/*
 * Session contract: the app starts it with an app token, follows its progress through
 * MauSessionState and a listener, and can switch the server domain. The enum's eight states match
 * the SessionState constants name for name and in the same order.
 */
package com.renrerel.mobile.android.maulib.api.interfaces;

import com.renrerel.mobile.android.maulib.api.listener.IMauSessionListener;

public interface IMauSession {

    void onAppInit(String appToken);

    enum MauSessionState {
        INIT,
        GETTING_APP_ALLOWED,
        APP_ALLOWED,
        APP_BLOCKED,
        ERROR_GETTING_APP_ALLOWED,
        GETTING_SERVER_MODE,
        GOT_SERVER_MODE,
        ERROR_GETTING_SERVER_MODE
    }

    MauSessionState getSessionState();

    void changeKPointDomain(String kpointDomain);

    void setMauSessionListener(IMauSessionListener mauSessionListener);
}
