/*
 * Receives the member list of a live event as UserList entries, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.UserList;

import java.util.ArrayList;

public interface GetMemberOfLiveEventRequestListener {

	public void OnMemberOfLiveEventListSuccess(ArrayList<UserList> userLists);
	public void OnMemberOfLiveEventFail(String error);

}
