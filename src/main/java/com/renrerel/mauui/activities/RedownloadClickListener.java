package com.renrerel.mauui.activities;

import android.content.DialogInterface;
import android.os.Handler;

import com.renrerel.android.baseklib.pojos.Kapsule;

/**
 * Handles Yes on the download-again prompt. It removes the finished download and then schedules
 * RedownloadRunnable to start it again with the saved token and resolution.
 */
class RedownloadClickListener implements DialogInterface.OnClickListener {
    final AbstractActivity activity;
    final Kapsule kapsule;
    final String accessToken;
    final String resolution;

    RedownloadClickListener(AbstractActivity abstractActivity, Kapsule kapsule, String accessToken, String resolution) {

        this.activity=abstractActivity;
        this.kapsule=kapsule;
        this.accessToken=accessToken;
        this.resolution=resolution;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Removal runs inside the download manager, so the new download is started 3000 ms later
        // instead of at once.
        activity.mauManager.getDownloadManager().removeDownload(kapsule.getKapsule_id());
        // Give the removal time to finish before starting again
        Handler handler=new Handler();
        handler.postDelayed(new RedownloadRunnable(this),3000);

    }
}
