/*
 * Callbacks for saved lists: the list content with its name, the JSON result of saving to a list,
 * and errors given either as a KPointErrorCode or as a message.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.api.KPointErrorCode;

import org.json.JSONObject;

public interface GetSavedListListener {
	
	
	public void onUserSavedListSuccess (String response, String listName);
	public void onUserSavedToListSuccess (JSONObject response);
	public void onSaveToListError (KPointErrorCode errorCode);
	public void onSaveToListError (String message);

}
