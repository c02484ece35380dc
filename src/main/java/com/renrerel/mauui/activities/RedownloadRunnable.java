package com.renrerel.mauui.activities;

/**
 * Runs after the delay and restarts the download with the values the click listener captured.
 */
class RedownloadRunnable implements Runnable {
    final RedownloadClickListener listener;

    RedownloadRunnable(RedownloadClickListener redownloadClickListener) {

        this.listener=redownloadClickListener;
    }

    @Override
    public void run() {

        listener.activity.startNewDownload(listener.kapsule, listener.accessToken, listener.resolution);
    }
}
