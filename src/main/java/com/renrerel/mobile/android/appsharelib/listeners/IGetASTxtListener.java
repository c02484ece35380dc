/*
 * Callbacks that deliver appshare text as a string, or signal an error.
 */
package com.renrerel.mobile.android.appsharelib.listeners;

public interface IGetASTxtListener {
	public void onAppshareTxtReceived(String txt);
	public void onAppshareTxtError();
}
