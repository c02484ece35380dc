/*
 * Handles a broadcast that carries a notification ID and deletes the matching stored notification
 * through a content-provider helper. The receiver builds its own minimal config from saved
 * preferences: a domain decrypted from them, an empty User, and the receiving context.
 */
package com.renrerel.android.notification.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public class NotificationDismissReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationID = -1;
		// Without this extra there is nothing to delete, so the receiver returns before touching
		// preferences.
		if (intent.hasExtra("KPOINT_NOTIFICATION_ID")) {
			Bundle extras = intent.getExtras();
			notificationID = extras.getInt("KPOINT_NOTIFICATION_ID");
		} else {
			return;
		}

		String domain = null;

		//Read encrypted shared preferences using the new/existing key
		SharedPreferences kPointUserPrefs = BaseKLibUtil.migrateSharedPreferencesKeysToEncryption(context);

		KPointConfig config = new KPointConfig();

		// When the preferences cannot be obtained, nothing is deleted.
		if (kPointUserPrefs==null){
			return;
		}else {
			domain = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", kPointUserPrefs.getString(KPointSettingsManager.kPointEncryptedUserDomainKey, null));
			config.setKPointDomain(domain);
		}

		config.setUser(new User());
		config.setKPointDomain(domain);
		config.setApplicationContext(context);

		CPHelper.deleteNotificationsProviderByNID(notificationID, false, config);
	}
}
