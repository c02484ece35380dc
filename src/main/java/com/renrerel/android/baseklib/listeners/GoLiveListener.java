/*
 * Receives the server response or an error string after a go-live request.
 */
package com.renrerel.android.baseklib.listeners;

public interface GoLiveListener{
    void onGoLiveSuccess(String response);
    void  onGoLiveFailure(String error);
}
