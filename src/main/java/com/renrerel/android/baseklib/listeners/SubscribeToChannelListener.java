package com.renrerel.android.baseklib.listeners;

public interface SubscribeToChannelListener {
	public void onSuscribeToChannelSuccess (boolean sucess);
	public void onSuscribeToChannelFailure (String error);
}
