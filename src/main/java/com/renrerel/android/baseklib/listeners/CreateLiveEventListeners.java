/*
 * Receives the created Kapsule when a live event is created, or an error string on failure.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.Kapsule;

public interface CreateLiveEventListeners {
	
	public void OnLiveEventCreatedSucess (Kapsule kapsule);
	public void OnLiveEventCreatedFail (String error);





}
