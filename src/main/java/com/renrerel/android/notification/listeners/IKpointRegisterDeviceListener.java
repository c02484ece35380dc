/*
 * Callbacks for register and unregister outcomes: success receives the parsed result, and failure
 * receives a message string.
 */
package com.renrerel.android.notification.listeners;

import com.renrerel.android.baseklib.pojos.ResultPojo;

public interface IKpointRegisterDeviceListener
{
	void onRegisterDeviceSuccess(ResultPojo resultPojo);
	public void onRegisterDeviceFailure(String error);
	
	public void onUnRegisterDeviceSuccess(ResultPojo resultPojo);
	public void onUnRegisterDeviceFailure(String error);
}
