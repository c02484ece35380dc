/*
 * Registers or unregisters a device for push notifications with the server by building form
 * parameters and handing them to request objects. A single shared instance is created on the first
 * getInstance call from the config given then. Both methods take their endpoint from the URL
 * manager read from that config at construction. Each stops with an error log if the URL or device
 * token is null or empty, and otherwise submits a request whose listener receives the outcome.
 */
package com.renrerel.android.notification.core;

import android.os.Build;
import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTUrlManager;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.notification.interfaces.IKPointNotificationManager;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;
import com.renrerel.android.notification.requests.RegisterDeviceRequest;
import com.renrerel.android.notification.requests.UnRegisterDeviceRequest;

import java.util.HashMap;
import java.util.Map;

public class KPointNotificationManager implements IKPointNotificationManager 
{
	private KPointRESTUrlManager restUrlMgr;
	
	private KPointConfig config = null;
	private static KPointNotificationManager _instance = null;
	
	private static final String TAG = IKPointNotificationManager.class.getName();

	private KPointNotificationManager(KPointConfig config)
	{
		this.config = config;
		this.restUrlMgr = config.getKPointRESTUrlManager();
	}
	
	/**
	 * The config is only read when no instance exists yet, so a later call with a different config
	 * still returns the first instance. Synchronization keeps two threads from each creating one.
	 */
	public synchronized static KPointNotificationManager getInstance(KPointConfig config)
	{
		if (_instance != null)
			return (_instance);
		
		_instance = new KPointNotificationManager(config);
		return (_instance);
	}

	@Override
	public void registerDeviceToKpointServer(String appName, String deviceToken, IKpointRegisterDeviceListener listener)
	{
		String strURL = restUrlMgr.getRegisterDeviceUrl();
		
		// These early returns never call the listener, so a caller waiting on a callback hears
		// nothing when the URL or token is missing.
		if((null == strURL) || (0 == strURL.length()))
		{
			Log.e(TAG, "registerDeviceToKpointServer(): url string is null");
			return;
		}
		
		if ((null == deviceToken) || (0 == deviceToken.length()))
		{
			Log.e(TAG, "registerDeviceToKpointServer(): device token is null or empty");
			
			return ;
		}
		
		Log.i(TAG, "registerDeviceToKpointServer# Registering device with kPoint server for notifications");
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("device_token", deviceToken);
		params.put("device_type", "ANDROID");
		params.put("app_name", appName);
		
		// os_version joins the device class and the Android release string; for example, a phone
		// on release "13" sends "Phone 13".
		String versionName = "Tablet ";
		
		// If the device is a phone
		if (BaseKLibUtil.isTablet(config.getApplicationContext()) == false)
			versionName = "Phone ";
			
		versionName += android.os.Build.VERSION.RELEASE ;
		
		params.put("os_version", (versionName));
		
		new RegisterDeviceRequest(listener).submitRequest(config, strURL, params, null);
	}

	@Override
	public void unRegisterDeviceToKpointServer(String domain, String appName, String deviceToken, IKpointRegisterDeviceListener listener)
	{
		// The unregister URL is built from a domain passed on each call, whereas the register URL
		// lookup takes no argument.
		String URL = restUrlMgr.getUnRegisterDeviceUrl(domain) ;
		
		if((null == URL) || (0 == URL.length()))
		{
			Log.e(TAG, "unRegisterDeviceToKpointServer(): url string is null");
			return;
		}

		if ((null == deviceToken) || (0 == deviceToken.length()))
		{
			Log.e(TAG, "unRegisterDeviceToKpointServer(): device token is null or empty");
			
			return ;
		}
		
		Log.i(TAG, "unRegisterDeviceToKpointServer# unRegistering device with kPoint server for notifications");
		
		// Unregistering sends only token, type and app name, without the os_version that
		// registration adds.
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("device_token", deviceToken);
		params.put("device_type", "ANDROID");
		params.put("app_name", appName);
		
		new UnRegisterDeviceRequest(listener).submitRequest(config, URL, params, null);
	}
	
}
