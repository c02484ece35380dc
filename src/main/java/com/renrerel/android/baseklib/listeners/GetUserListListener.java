/*
 * Receives user lists as UserList entries on success, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.UserList;

import java.util.ArrayList;

public interface GetUserListListener {

	public void OnUserListSuccess(ArrayList<UserList> userLists);
	public void OnUserListFail(String error);

}
