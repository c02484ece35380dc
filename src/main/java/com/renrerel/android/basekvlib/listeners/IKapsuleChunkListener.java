/*
 * Callback pair for a chunk request: its id and content, or an error string.
 */
package com.renrerel.android.basekvlib.listeners;

public interface IKapsuleChunkListener {
    void onGetChunkSuccess(String chunkId, String content);
    void onGetChunkError(String error);
}
