/*
 * Adds session-level callbacks to the media listener: network loss, success, ready, wait, play,
 * pause, kontinue, info success, seek to an int position, and errors given as a message or a
 * KPointErrorCode.
 */
package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.baseklib.api.KPointErrorCode;

public interface IKapsuleViewSessionListener extends IKapsuleMediaListener {
	void OnNetworkUnavailable();
    void onKapsuleViewError(String errorMessage);
    void onKapsuleViewSuccess();
    void onKapsuleReady();
    void onKapsuleWait();
    void onKapsuleViewError(KPointErrorCode error);
    void onPlayKapsule();
    void onPauseKapsule();
    void onKontinueKapsule();
    void onKapsuleInfoSuccess();
    void onKapsuleSeek(int position);

}
