/*
 * Opens the home page by applying a domain-specific no-action-bar theme, expanding the app bar
 * under the playlists title, and placing a WhatToWatchFragment in the content container with this
 * activity as its listener. The kapsule, upload and listing callbacks it must supply are left
 * empty, so events sent to them have no effect here.
 */
package com.renrerel.mauui.activities;

import android.os.Bundle;
import android.view.View;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.mobile.android.mau.fragments.WhatToWatchFragment;
import com.renrerel.mobile.android.mauui.R;

import java.util.List;

/**
 * App home page activity for Vega app
 *
 *
 */
public class VegaHomePageActivity extends ScrollingActivity implements IShowKapsulesListListener {

    private WhatToWatchFragment mWhatToWatchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate inflates the layout, or it would not apply
        // to those views. The domain is read from the user in the config of the inherited
        // mauManager.
        setTheme(BaseKLibUtil.getNoActionBarTheme(mauManager.getKPointConfig().getUser().getDomain()));
        super.onCreate(savedInstanceState);

        showHideAppBarLayout(true, true);
        setCollapsingToolbarTitle(getString(R.string.playlists_text));
        if (mWhatToWatchFragment == null) {
            mWhatToWatchFragment = new WhatToWatchFragment(this,mauManager);
        }
        // replace removes any fragment already in content_fragment. The simple class name as tag
        // lets the fragment be found again with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, mWhatToWatchFragment, WhatToWatchFragment.class.getSimpleName())
                .commit();
    }


    /**
     * The floating button does nothing on this screen.
     */
    @Override
    protected void onFabClick() {

    }

    @Override
    public void onKapsuleDownloadFailed(int errorCode, String errorMessage, Kapsule kapsule, boolean isAlreadyDownloaded) {

    }

    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {

    }

    @Override
    public void onKapsuleDownloadProgress(Kapsule kapsule, int progress) {

    }

    @Override
    public void showOrHideProgressBar(boolean show) {

    }

    @Override
    public void refreshFragment() {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void showKapsuleListing(BaseKLibUtil.KapsuleListType kapsuleListType) {

    }

    @Override
    public void showChannelListing(BaseKLibUtil.KapsuleListType kapsuleListType, String channelName) {

    }

    @Override
    public void onKapsuleDownloadSuccess(String tempPath, Kapsule kapsule) {

    }

    /**
     * Supplies no centre view, so callers receive null.
     */
    @Override
    public View getCentreView() {
        return null;
    }

    @Override
    public void collapsToolBar() {

    }

    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse kapsuleDownloadResponse) {

    }

    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {

    }

    @Override
    public void onFileUploadProgress(long percentage, long totalFileSize, String fileId) {

    }

    @Override
    public void onFileUploadFail(String errorMessage, String uploadKey) {

    }

    @Override
    public void onFileCancelUpload(String fileId) {

    }

    @Override
    public void onFilePaused(String fileId) {

    }

    @Override
    public void featureList(List<KPointContent> featuredItemsList) {

    }

    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode errorCode, Kapsule kapsule, boolean isDownloadCancelled, boolean isAlreadyDownloaded) {

    }
}
