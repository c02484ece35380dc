/*
 * An HTTP task for one chunk, given its URL and local path, that reports its outcome to an
 * IGetASChunkListener according to the request type passed at construction.
 */
package com.renrerel.mobile.android.appsharelib.requests;

import android.util.Log;

import com.renrerel.android.baseklib.tasks.BaseKPointHttpUrlConnectionTask;
import com.renrerel.mobile.android.appsharelib.listeners.IGetASChunkListener;

public class GetASChunksRequest extends BaseKPointHttpUrlConnectionTask {
    private static final String TAG = GetASChunksRequest.class.getName();
    private IGetASChunkListener listener;
    private Long mAsChunkTS;
    private String type;

    public GetASChunksRequest(String path, String url, IGetASChunkListener listener, Long asChunkTs, String type) {
        super(url, path, 10);
        this.listener = listener;
        this.mAsChunkTS = asChunkTs;
        this.type = type;
    }

    /**
     * Failures are only logged, so the listener hears nothing about that chunk.
     */
    @Override
    protected void onFailure() {
        Log.e(TAG, "on Failure : Failed to get appshare chunk for : " + mAsChunkTS);
    }

    /**
     * NORMAL_PLAY goes to onAppshareChunkReceived and SEEK_REMAINING to onfetchCompleted with
     * false. Any other value, such as SEEK_COMPLETED, goes to onfetchCompleted with true. Matching
     * ignores case.
     */
    @Override
    protected void onSuccess() {
        if(type.equalsIgnoreCase("NORMAL_PLAY")){
            listener.onAppshareChunkReceived(mAsChunkTS);
        }else if(type.equalsIgnoreCase("SEEK_REMAINING")){
            listener.onfetchCompleted(mAsChunkTS, false);
        }else{
            listener.onfetchCompleted(mAsChunkTS, true);
        }
    }

}
