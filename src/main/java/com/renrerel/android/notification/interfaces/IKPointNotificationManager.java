package com.renrerel.android.notification.interfaces;

import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;

public interface IKPointNotificationManager 
{	
	void registerDeviceToKpointServer(String senderID, String registerToken, IKpointRegisterDeviceListener listener);
	
	void unRegisterDeviceToKpointServer(String domain, String senderId, String registrationToken, IKpointRegisterDeviceListener listener);
}
