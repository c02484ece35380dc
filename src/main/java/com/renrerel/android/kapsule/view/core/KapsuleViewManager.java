package com.renrerel.android.kapsule.view.core;

import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.kapsule.view.local.LKapsuleViewSession;

/**
 * This class acts as the Source of Truth for the Kapsule View Session.
 * It acts as the intermediary between the client of the API (IKapsuleViewSession) and the KapsuleViewSession itself
 * The client of the API uses this manager to initialize a new session based on the session type,
 * the appropriate session would be initialized and then the session-object would be used to interact with it
 */

public class KapsuleViewManager implements IKapsuleViewManager {
    private static final String TAG = KapsuleViewManager.class.getName();
    // this is the singleton
    private static KapsuleViewManager _instance = null;

    public static final String KapsuleViewLocal = "local";
    public static final String KapsuleViewEmbedded = "em";
    public static final String KapsuleViewDirect = "dir";
    public static final String KapsuleViewPlaylists = "pl";
    public static final String KapsuleViewChannels = "ch";
    public static final String KapsuleViewRelated = "rkh";
    
    public enum KapViewMode {
        ModeStartNormal, ModeStartResume, ModeStartResumeOptional, ModeStartExternal;

        /**
         * Codes are not ordinals: ModeStartExternal is ordinal 3 but code 4. Code 3 and any
         * unknown value fall back to ModeStartNormal.
         */
        public static KapViewMode getValue(int value) {
            switch (value) {
                case 0:
                    return ModeStartNormal;
                case 1:
                    return ModeStartResume;
                case 2:
                    return ModeStartResumeOptional;
                case 4:
                    return ModeStartExternal;
            }
            return ModeStartNormal;
        }
    }

    // private constructor
    private KapsuleViewManager() {
        init();
    }

    // method that will return the only instance of this class
    // to be used during the application
    public static synchronized KapsuleViewManager getInstance() {
        // Lazily created; synchronized so concurrent first calls still share one instance.
        return _instance != null ?  _instance : ( _instance = new KapsuleViewManager() );
    }
    
    // initialize the appropriate session based on the source type
    public IKapsuleViewSession
    createKapViewSession(Kapsule kapsule, String sourceType, String channelName, int playlistId, String accessCode,
                         IKapsuleViewSessionListener listener, KPointConfig config)
    {
        IKapsuleViewSession kvSession;

        // The match ignores case, and a null sourceType is safe here because the constant is the
        // receiver; null goes to the network session branch.
        if (KapsuleViewLocal.equalsIgnoreCase(sourceType)) {
            kvSession = new LKapsuleViewSession(kapsule, listener, config);
        } else {
            // everything that is not local gets a NKapsuleViewSession
            kvSession = new NKapsuleViewSession(kapsule, sourceType, channelName, playlistId, accessCode, listener, config);
        }

        return kvSession;
    }

    @Override
    public void endKapsuleViewSession(IKapsuleViewSession kvSession) {
        // kvSession must not be null; ending the session is left entirely to the session object.
        kvSession.endSession();
    }

    @Override
    public IKapsuleViewSession initKapsuleViewSession(Kapsule kapsule, String sourceType, String channelName, int playlistId, String accessCode,
                                                      IKapsuleViewSessionListener listener, KPointConfig config)
    {
        // kapsule must not be null, since the log line dereferences it before any session is
        // created.
        Log.v(TAG, "initKapsuleViewSession: id:" + kapsule.getKapsule_id());

        IKapsuleViewSession kapSession = null;

        kapSession = createKapViewSession(kapsule, sourceType, channelName, playlistId, accessCode, listener, config);

        return kapSession;
    }

    // initialize the manager
    private void init ( ) {
        // no initialization right now
    }
}
