/*
 * Callbacks a download list raises for one kapsule: stop, resume or pause its download, or open
 * more options.
 */
package com.renrerel.mobile.android.mau.api.listeners;

import com.renrerel.android.baseklib.pojos.Kapsule;

public interface DownloadListListener {
    public void stopDownload(Kapsule kapsule);

    public void onResumeDownload(Kapsule kapsule);

    public void onPauseDownload(Kapsule kapsule);

    public void onClickMoreOption(Kapsule kapsule);
}
