package com.renrerel.mobile.android.appsharelib.listeners;

public interface IGetASChunkListener {
	public void onAppshareChunkReceived(Long chunkIdx);
	public void onfetchCompleted(Long chunkIdx, boolean isCompleted);
}
