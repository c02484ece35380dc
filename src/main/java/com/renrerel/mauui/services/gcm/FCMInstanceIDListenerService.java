/*
 * Receives new Firebase messaging tokens, saves each non-empty one to the settings preferences and
 * registers it with the KPoint server through MauManager. The class also serves as the
 * registration callback, and its success and failure methods only write log lines. Incoming
 * messages go straight to the Firebase base class; FCMMessagingService extends this class to
 * handle them.
 */
package com.renrerel.mauui.services.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.pojos.ResultPojo;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

public class FCMInstanceIDListenerService extends FirebaseMessagingService implements IKpointRegisterDeviceListener {

    private static final String TAG = FCMInstanceIDListenerService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever the token changes, including the first token issued for an
        // install; the token is logged and then registered.
        super.onNewToken(token);
        Log.i("NEW_TOKEN",token);
        registerdeviceWithKpoint(token);
    }

    /**
     * The registration callbacks only log, so a failed registration is not retried here.
     */
    @Override
    public void onRegisterDeviceFailure(String errorMsg) {
        Log.e(TAG, "onRegisterDeviceFailure: Failed to register your device with kpoint : " + errorMsg);

    }

    @Override
    public void onRegisterDeviceSuccess(ResultPojo result) {
        Log.v(TAG, "Successfully registered device with kpoint server");
    }

    @Override
    public void onUnRegisterDeviceFailure(String errorMsg) {
        Log.e(TAG, "onUnRegisterDeviceFailure: Failed to unregister your device with kpoint : " + errorMsg);

    }

    @Override
    public void onUnRegisterDeviceSuccess(ResultPojo result) {
        Log.v(TAG, "Successfully unregistered device with old kpoint server");
    }

    /**
     * Null or empty tokens are ignored. The token is saved to preferences before the server call,
     * so it stays stored even if registration throws KPointApiException, which is caught and
     * logged.
     */
    public void registerdeviceWithKpoint(String device_token) {
        try {
            if (device_token != null && device_token.length() != 0) {
                Log.i(TAG, "Registering fcm device id when onTokenRefresh is called");
                IMauManager mauMgr = MauManager.getInstance();
                mauMgr.getKPointSettingsMgr().saveGCMRegistrationIdToPrefs(device_token);
                mauMgr.getKPointNotificationManager().registerDeviceToKpointServer(BaseKLibUtil.getAppName(mauMgr.getKPointConfig()),
                        device_token, this);
            }
        }catch (KPointApiException exception){
            Log.e(TAG,"registerdeviceWithKpoint: error while registring device: "+ exception.getMessage());
        }
    }
}
