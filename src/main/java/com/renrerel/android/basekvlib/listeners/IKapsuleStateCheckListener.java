/*
 * Callbacks for reached states: wait with its owner, a transition between named states with
 * optional raw parameters, a message, kontinue, ready, and seek with an object and an int time.
 */
package com.renrerel.android.basekvlib.listeners;

import java.util.Map;

public interface IKapsuleStateCheckListener {
	void onAchievedWaitState(Object owner);
	void onAchievedNewState(String previousState, String newState);
	void onAchievedNewState(String previousState, String newState, Map params);
	void onAchievedState(String message);
	void onAchievedKontinueState();
	void onAchievedReadyState();
	void onAchievedSeekState(Object object, int time);
}
