/*
 * Reports the resulting subscription state for a channel, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

public interface SubscribeToChannelListener {
	public void onSuscribeToChannelSuccess (boolean subscribed);
	public void onSuscribeToChannelFailure (String error);
}
