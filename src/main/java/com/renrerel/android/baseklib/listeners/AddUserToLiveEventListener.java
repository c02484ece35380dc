/*
 * Reports whether adding a user to a live event succeeded, as a response or error string.
 */
package com.renrerel.android.baseklib.listeners;

public interface AddUserToLiveEventListener {

	public void onAddUserToLiveEventSuccess (String response);
	public void onAddUserToLiveEventFailure(String error);

}
