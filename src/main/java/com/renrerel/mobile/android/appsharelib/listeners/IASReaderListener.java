/*
 * Callbacks a reader fires when it is prepared and when ready.
 */
package com.renrerel.mobile.android.appsharelib.listeners;

public interface IASReaderListener {
    public void onPrepared();
    public void onReady();
}
