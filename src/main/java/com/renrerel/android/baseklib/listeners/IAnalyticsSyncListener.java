/*
 * Reports the analytics file that synced successfully, or an error string when sync fails.
 */
package com.renrerel.android.baseklib.listeners;

public interface IAnalyticsSyncListener {
    void onAnalyticsSyncSuccess(String analyticsFile);
    void onAnalyticsSyncFailure(String error);
}
