/*
 * Declares how a kapsule's view session starts and ends: init builds a session from the kapsule,
 * source details, listener and config, and end takes that session object back.
 */
package com.renrerel.android.basekvlib.interfaces;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;

/**
 * Creates and ends the view session of a kapsule.
 */
public interface IKapsuleViewManager {
    IKapsuleViewSession initKapsuleViewSession(Kapsule kapsule, String sourceType, String channelName, int playlistId, String accessCode,
                                               IKapsuleViewSessionListener listener, KPointConfig config);
    /**
     * Should be given a session that initKapsuleViewSession returned.
     */
    void endKapsuleViewSession(IKapsuleViewSession kvSession);
}
