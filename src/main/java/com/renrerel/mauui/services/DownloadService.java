/*
 * Scans the persisted download queue on each queued intent and restarts the pending entries. For
 * each intent it points the manager's config at the intent's domain and refreshes the network
 * flag. It then returns when offline, or starts DownloadIntentService once for every entry whose
 * status is "wait", ignoring case. The manager, config, settings and download manager fields are
 * taken from singletons when the service object is created; init then changes that config in
 * place.
 */
package com.renrerel.mauui.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointIntentService;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.util.Map;

/** This service is for auto download. */
public class DownloadService extends KPointIntentService {

	private static final String TAG = DownloadService.class.getName();

	private String userSession;
	private String domain;
	private IMauManager mauMgr = MauManager.getInstance();
	/**
	 * Evaluated at construction, so this is whatever config the manager holds when the service is
	 * instantiated.
	 */
	private KPointConfig config = mauMgr.getKPointConfig();
	private KPointSettingsManager kPointSettingsMgr = KPointSettingsManager.getInstance(config);
	private KapsuleDownloadManager dwnldMgr = KapsuleDownloadManager.getInstance(config);

	public DownloadService() {
		super("AutoDownloadService");
	}

	private void init(Intent intent) {
		userSession = intent.getStringExtra("userSession");
		domain = intent.getStringExtra("domain");
		User user = new User();
		if (null != mauMgr.getKPointConfig() && null != mauMgr.getKPointConfig().getUser()) {
			user = mauMgr.getKPointConfig().getUser();
		}
		user.setDomain(domain);
		config.setUser(user);
		config.setKPointDomain(domain);
		config.setApplicationContext(this);
		boolean connectivityStatus  = NetworkConnectionHelper.getConnectivityStatusString(this);		
		kPointSettingsMgr.updateNetworkState(connectivityStatus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "DownloadService:onHandleIntent#called");
		init(intent);

		Boolean hasNetwork = kPointSettingsMgr.getNetworkState();
		if (hasNetwork == false) {
			Log.i(TAG, "DownloadService:onHandleIntent# Network is not present: stopping service.");
			this.stopSelf();
			return;
		} else {
			Log.i(TAG, "DownloadService:onHandleIntent# Network is present");
		}


		Map<String, Map<String, Object>> downloadQueue = dwnldMgr.readDownloadQueueFromCP();
		Map<String, Object> details = null;
		String status = null;
		// Keys are kapsule ids. An entry with status "WAIT" is restarted, while any other status
		// is skipped; every entry is assumed to have a String status.
		for (String key : downloadQueue.keySet()) {
			details = downloadQueue.get(key);
			status = (String) details.get("status");
			if (!status.equalsIgnoreCase("wait"))
				continue;
			Log.i(TAG, "DownloadService:Downloading " + key + ", status is " + status);
			Intent serviceIntent = new Intent(this, DownloadIntentService.class);
			serviceIntent.putExtra("domain", config.getKPointDomain());
			serviceIntent.putExtra("kapsule_id", key);
			// false marks this as a queued entry rather than a new user request.
			serviceIntent.putExtra("newRequest", false);			
			startService(serviceIntent);
		}
	}

	/**
	 * Shows a long toast with the given text when run. Toast needs a looper thread, so post it to
	 * a main-thread handler rather than running it on a worker thread.
	 */
	public class DisplayToast implements Runnable {
		private final Context mContext;
		private String mText;

		public DisplayToast(Context context, String text) {
			mContext = context;
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
		}
	}


	
}
