/*
 * Storage callbacks for unzip success, a security token mismatch, and offline bundle validation
 * results including size, storage sufficiency and bundle details.
 */
package com.renrerel.android.baseklib.listeners;

import org.json.JSONObject;

public interface IKPointStorageManagerListener {
    public void OnUnzipKapsuleSuccess();
    public void onSecurityTokeMismatch();
    public void onValidateOfflineSuccess(long bundleSize, boolean hasEnoughStorage,boolean isBundleAllreadyResent, JSONObject bundleDetails);
}
