/*
 * Supplies, as a Base64 string, the key served for offline HLS key requests.
 */
package com.renrerel.android.kapsule.view.exoplayer.builders;

public interface IOfflineHLSPlayer {
    public String getOfflineHlsKeyForCurrentPlay();
}
