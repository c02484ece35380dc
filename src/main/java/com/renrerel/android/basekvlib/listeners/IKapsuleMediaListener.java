/*
 * Callbacks that pass a string type when a media session is prepared and when a seek finishes.
 */
package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.basekvlib.interfaces.IMediaSession;

public interface IKapsuleMediaListener {
    void onPrepared(IMediaSession mediaSession, String type);
    void onSeekDone(String type);
}
