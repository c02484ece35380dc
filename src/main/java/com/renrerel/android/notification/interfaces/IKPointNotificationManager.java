/*
 * Contract for registering and unregistering a device token with the server, with results
 * delivered through the listener instead of a return value.
 */
package com.renrerel.android.notification.interfaces;

import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;

public interface IKPointNotificationManager 
{	
	void registerDeviceToKpointServer(String appName, String registerToken, IKpointRegisterDeviceListener listener);
	
	void unRegisterDeviceToKpointServer(String domain, String appName, String registrationToken, IKpointRegisterDeviceListener listener);
}
