/*
 * Delivers kapsule info as a Kapsule object or an error string, and offline kapsule data as raw
 * JSON text.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.Kapsule;

public interface IKPointKapsuleListener {
    public void onKapsuleInfoSuccess(Kapsule kapsule);
    public void onKapsuleInfoError(String error);
    public void onKapsuleForOfflineSuccess(String kapsuleJson);
}
