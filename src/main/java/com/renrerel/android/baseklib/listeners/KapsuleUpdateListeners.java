/*
 * Receives the JSON results of a kapsule update, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

import org.json.JSONObject;

public interface KapsuleUpdateListeners {
	
	public void OnKapsuleUpdateSuccess (JSONObject results);
	public void OnKapsuleUpdateFailure (String error);




}
