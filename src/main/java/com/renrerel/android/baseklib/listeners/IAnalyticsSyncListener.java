package com.renrerel.android.baseklib.listeners;

public interface IAnalyticsSyncListener {
    void onAnalyticsSyncSuccess(String response);
    void onAnalyticsSyncFailure(String error);
}
