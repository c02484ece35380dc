package com.renrerel.mauui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.SubscribeToChannelListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.SubscribeToChannelRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.channel.util.ChannelLibUtil;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.mobile.android.mau.fragments.ChannelFragment;
import com.renrerel.mobile.android.mauui.R;

/**
 * Activity showing the list of channels, or the contents of one channel
 * (extra "channel"), under the collapsing header of {@link ScrollingActivity}.
 *
 *
 */
public class ChannelActivity extends ScrollingActivity implements SubscribeToChannelListener {

    private ChannelFragment mChannelFragment;
    private Channel mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views it inflates use it; the user's
        // domain picks the theme.
        setTheme(BaseKLibUtil.getNoActionBarTheme(mauManager.getKPointConfig().getUser().getDomain()));
        super.onCreate(savedInstanceState);

        // With no "channel" extra the fragment lists all channels, and the header shows the fixed
        // channels title instead of a channel's name.
        mChannel = getIntent().getParcelableExtra("channel");
        if (mChannel == null) {
            setCollapsingToolbarTitle(getString(R.string.channels_text));
        }
        // replace, not add, leaves a single fragment in content_fragment, even when the activity
        // is recreated and the old fragment is restored.
        mChannelFragment = ChannelFragment.newInstance(mChannel, this, null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, mChannelFragment, ChannelFragment.class.getSimpleName())
                .commit();
        subscribeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads mChannel, so a channel must be set before the button is tapped;
                // setChannel is what makes the button visible. The result comes back through
                // onSuscribeToChannelSuccess or onSuscribeToChannelFailure.
                new SubscribeToChannelRequest(ChannelActivity.this, true).submitRequest(mauManager.getKPointConfig(),
                        mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointSubscribeChannelUrl(mChannel.getName()), null, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setChannel(Channel channel) {
        mChannel = channel;
        channelTitleText.setText(channel.getDisplayName());
        videoCountText.setText(getString(R.string.channel_video_count, channel.getKapsule_count()));
        subscribersCountText.setText(getString(R.string.channel_subscribers_count, channel.getMemberCount()));
        subscribeImage.setVisibility(channel.isSubscribed() ? View.GONE : View.VISIBLE);
        headerTextLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuscribeToChannelSuccess(boolean subscribed) {
        mChannel.setSubscribed(subscribed);
        mChannel.setMemberCount(mChannel.getMemberCount() + 1);
        setChannel(mChannel);
    }

    @Override
    public void onSuscribeToChannelFailure(String error) {
        showMessage(error);
    }

    @Override
    protected void onFabClick() {
        if (mChannel != null) {
            ChannelLibUtil.shareChannel(this, mChannel, mauManager.getKPointConfig());
        }
    }

    @Override
    public View getCentreView() {
        return null;
    }

    @Override
    public void showOrHideProgressBar(boolean show) {

    }

    @Override
    public void collapsToolBar() {
        showHideAppBarLayout(false, true);
    }

    /**
     * The download and upload callbacks are left empty because this screen shows no download or
     * upload state.
     */
    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {

    }

    @Override
    public void onKapsuleDownloadProgress(Kapsule kapsule, int progress) {

    }

    @Override
    public void onKapsuleDownloadSuccess(String tempPath, Kapsule kapsule) {

    }

    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse kapsuleDownloadResponse) {

    }

    @Override
    public void onKapsuleDownloadFailed(int errorCode, String errorMessage, Kapsule kapsule, boolean isAlreadyDownloaded) {

    }

    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode errorCode, Kapsule kapsule, boolean isDownloadCancelled, boolean isAlreadyDownloaded) {

    }

    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {

    }

    @Override
    public void onNetworkUnavailable() {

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
}
