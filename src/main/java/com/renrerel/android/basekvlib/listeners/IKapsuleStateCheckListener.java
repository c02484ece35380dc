package com.renrerel.android.basekvlib.listeners;

import java.util.Map;

public interface IKapsuleStateCheckListener {
	void onAchievedWaitState(Object message);
	void onAchievedNewState(String message, String type);
	void onAchievedNewState(String message, String type, Map state);
	void onAchievedState(String message);
	void onAchievedKontinueState();
	void onAchievedReadyState();
	void onAchievedSeekState(Object object, int time);
}
