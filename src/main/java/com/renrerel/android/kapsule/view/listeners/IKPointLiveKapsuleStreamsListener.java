package com.renrerel.android.kapsule.view.listeners;

import com.renrerel.android.baseklib.pojos.LiveStreams;

/**
 * Interface for Live KPoint Video Data and related info.
 */
public interface IKPointLiveKapsuleStreamsListener {

    /**
     * Called with the live streams on success; failures arrive as a plain message on the error
     * callback.
     */
    void onLiveKapsuleStreamsSuccess(LiveStreams liveStreams);
    void onLiveKapsuleStreamsInfoError(String error);
}
