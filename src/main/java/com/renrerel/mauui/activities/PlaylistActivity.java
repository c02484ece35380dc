/*
 * Hosts a PlaylistFragment in the content_fragment container of ScrollingActivity and passes it
 * the playlist url and source channel from the intent extras. When the url is missing or empty,
 * the collapsing toolbar gets the generic playlists title. Once setPlaylist receives a Playlist,
 * the header shows its name and kapsule count, the subscriber count is hidden, and the floating
 * button can share that playlist.
 */
package com.renrerel.mauui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.android.kapsule.view.ui.util.PlaylistLibUtil;
import com.renrerel.mobile.android.mau.fragments.PlaylistFragment;
import com.renrerel.mobile.android.mauui.R;

/**
 * Activity showing the list of playlists, or the videos of one playlist
 * (extra "playlist": its API url), under the collapsing header of {@link ScrollingActivity}.
 * Extra "trk_channel": the channel the playlist was opened from.
 *
 *
 */
public class PlaylistActivity extends ScrollingActivity {

    private PlaylistFragment mPlaylistFragment;
    private Playlist mPlaylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme depends on the user's domain. It must be set before super.onCreate, because
        // the window's views are built from the theme there.
        setTheme(BaseKLibUtil.getNoActionBarTheme(mauManager.getKPointConfig().getUser().getDomain()));
        super.onCreate(savedInstanceState);

        String playlistUrl = getIntent().getStringExtra("playlist");
        Channel sourceChannel = getIntent().getParcelableExtra("trk_channel");
        // A null or empty url, for example an intent with no "playlist" extra, gets the generic
        // title. With a url, the toolbar title is not set here.
        if (playlistUrl == null || playlistUrl.length() == 0) {
            setCollapsingToolbarTitle(getString(R.string.playlists_text));
        }
        mPlaylistFragment = PlaylistFragment.newInstance(playlistUrl, sourceChannel, this);
        // Using replace rather than add keeps a single fragment in the container. The simple class
        // name is used as the fragment's tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, mPlaylistFragment, PlaylistFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button. Every other item goes to
        // ScrollingActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        // The playlist is kept for onFabClick. The header layout is made visible only after its
        // texts are filled.
        mPlaylist = playlist;
        channelTitleText.setText(playlist.getDisplayName());
        videoCountText.setText(getString(R.string.channel_video_count, playlist.getKapsule_count()));
        subscribersCountText.setVisibility(View.GONE);
        headerTextLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFabClick() {
        // mPlaylist stays null until setPlaylist runs, so a tap before then does nothing.
        if (mPlaylist != null) {
            PlaylistLibUtil.sharePlaylist(this, mPlaylist, mauManager.getKPointConfig());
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
