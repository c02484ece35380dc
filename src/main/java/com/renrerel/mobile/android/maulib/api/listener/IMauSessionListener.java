package com.renrerel.mobile.android.maulib.api.listener;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.pojos.DMList;

/**
 * Defines the listener of the mau session: app validation on the domain, drawer menu and errors.
 */
public interface IMauSessionListener {
    /**
     * Called when the domain says a newer version of the app is available.
     *
     * @param updateMessage message of the domain about the update
     */
    void onAppUpdateAvailable(String updateMessage);

    /**
     * Called when the drawer menu of the domain is fetched.
     */
    void onMauDrawerMenuResult(DMList drawerMenu);

    /**
     * Called when the session fails; the description may hold the &lt;&lt;KPOINT_DOMAIN&gt;&gt; marker.
     */
    void onMauSessionError(KPointErrorCode errorCode);

    /**
     * Called when the session fails with a message of the domain.
     */
    void onMauSessionError(String description);

    /**
     * Called when the domain allows the app.
     */
    void onValidateAppSuccess();
}
