/*
 * Callbacks for a received chunk and a finished fetch, keyed by chunk timestamp.
 */
package com.renrerel.mobile.android.appsharelib.listeners;

public interface IGetASChunkListener {
	public void onAppshareChunkReceived(Long chunkTs);
	public void onfetchCompleted(Long chunkTs, boolean isCompleted);
}
