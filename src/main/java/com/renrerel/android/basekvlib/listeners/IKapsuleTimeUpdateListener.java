/*
 * Time update callback, declared both with and without an int time.
 */
package com.renrerel.android.basekvlib.listeners;

public interface IKapsuleTimeUpdateListener {
	void onTimeUpdate(int time);
	void onTimeUpdate();

}
