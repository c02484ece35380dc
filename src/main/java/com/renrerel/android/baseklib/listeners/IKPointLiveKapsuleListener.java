/*
 * Receives live event updates as LiveEventUpdate objects, with separate error callbacks for live
 * kapsule info and viewing.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.LiveEventUpdate;

public interface IKPointLiveKapsuleListener {
	public void onLiveKapsuleInfoError(String error);
    public void onLiveKapsuleUpdateSuccess(LiveEventUpdate liveEventUpdate);
    public void onLiveKapsuleViewError(String error);
}
