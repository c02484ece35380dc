/*
 * Reports whether sending a report succeeded, or gives an error message.
 */
package com.renrerel.android.baseklib.listeners;

public interface IKPointSendReportListener {
    public void onSendReportSuccess();
    public void onSendReportFailure(String errorMessage);
}
