package com.renrerel.android.kapsule.view.ui.fragment;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import java.util.HashMap;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener, IKapsuleViewGestureListener, View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();

    private String mKapViewSource;
    private IKapsuleViewSession mKapViewSession;
    private String mAccessCode;
    private Boolean mInSearchMode;

    /* layout controls */
    private RelativeLayout mKapVideoViewLayout, mArtifactsLayout;

    private RelativeLayout mMediaLayout;
    private FrameLayout mPrimaryMediaPane;

    private int mCurrentSearchIndex;
    private LinearLayout mSeekbar_LinearLayout;
    private int mCurrBookmarkIndex;
    private boolean mIsVismarkBarVisible;

    private KapsuleViewArtifactsHelper artifactHelper;
    private ImageButton mVizmarkToggle;
    private ImageButton mKpointFullscreenImagebutton;

    private IKapsuleStateManager mKapsuleStateManager;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;

    // Properties of the device display
    private int screenHeight, screenWidth;
    private int mediaHeight;
    private ImageButton mPlayPauseButton;
    private IWebblockViewer mAppshareWebblock;
    private SlideView mSlideImageView;
    private TextureView mPresenterKapTextureView;
    private LinearLayout liveCountLayout;
    private TextureView mMediaKapTextureView;
    private TextureView mModTextureView;

    private KapsuleMediaPlayer mKapMediaPlayer = null;
    private MediaPlayer mModMediaPlayer = null;
    private ASViewer mAsViewer;
    private boolean userActivityOnView;
    protected boolean mIsFloatingVisible;

    private IKPointKapsuleListListener ikPointKapsuleListListener;
    private IMauManager mauManager;

    private void initViewsByOrientation() {

        int orientation = this.getOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mArtifactsLayout.setVisibility(View.GONE);
            if (mVizmarkToggle != null) {
                if (getLiveFlag().equals("LIVE_EVENT")) {
                    mSeekbar_LinearLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (liveCountLayout != null)
                        liveCountLayout.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) mSeekbar_LinearLayout.getLayoutParams();
                ls.setMarginEnd((int) getResources().getDimension(R.dimen.kpoint_land_mseekbar_LinearLayout_margin));
                mSeekbar_LinearLayout.setLayoutParams(ls);
                if (mPlayPauseButton != null) {
                    RelativeLayout.LayoutParams arms = (RelativeLayout.LayoutParams) mPlayPauseButton.getLayoutParams();
                    arms.setMargins(0, 220, 0, 0);
                    mPlayPauseButton.setLayoutParams(arms);
                }
                mKpointFullscreenImagebutton.setBackgroundResource(R.drawable.ic_mobile_alt);
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Set visibility of control layout
            if (artifactHelper.isVismarkPagerVisible()) {
                artifactHelper.toggleVismarksBar(getOrientation());
                artifactHelper.closePagerView(false);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeekbar_LinearLayout.getLayoutParams();
            lp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.kpoint_port_mseekbar_LinearLayout_margin));
            mSeekbar_LinearLayout.setLayoutParams(lp);
            if (mVizmarkToggle != null) {
                mVizmarkToggle.setVisibility(View.GONE);
            }
            if (mPlayPauseButton != null) {
                RelativeLayout.LayoutParams arms = (RelativeLayout.LayoutParams) mPlayPauseButton.getLayoutParams();
                arms.setMargins(0, 70, 0, 0);
                mPlayPauseButton.setLayoutParams(arms);
            }
            mArtifactsLayout.bringToFront();
            mArtifactsLayout.setVisibility(View.VISIBLE);
            mKpointFullscreenImagebutton.setBackgroundResource(R.drawable.ic_fullscreen_24px);

        }
    }
    private void initWebblocks() {
        HashMap<Object, String> stateMap = new HashMap<>();
        if (mKapViewSession.getKapsuleMetaInfo() == null) {
            return;
        }
        // processing slides
        if (mKapViewSession.getKapsuleMetaInfo().isSlidePresent() ||
                mKapViewSession.getKapsuleMetaInfo().isScribblingPresent()) {
            mSlideImageView.setOnTouchListener(this);
            mKapViewSession.getSlideshareSession().prepareToPlay(null);
            stateMap.put(mKapViewSession.getSlideshareSession(), "ready");
        } else {
            Log.i(TAG,"initWebblocks: removing slides native view");
        }

        // processing appshare
        if (mKapViewSession.getKapsuleMetaInfo().isASPresent()) {

            // check if AS information has to be downloaded or not
            if (!mKapViewSession.isDownloadedKapsule() &&
                    !mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin()) {
                mAppshareWebblock.initWebblock(getActivity(), mKapViewSession, KapsuleViewUtil.MediaType
                        .Appshare);
                mAppshareWebblock.setOnTouchListener(this);
                stateMap.put(mAppshareWebblock, "wait");
            } else {
                mAsViewer.setOnTouchListener(this);
                if (mKapViewSession.isDownloadedKapsule()) {
                    mKapViewSession.getAppshareSession().prepareToPlay(null);
                    stateMap.put(mKapViewSession.getAppshareSession(), "ready");
                } else {
                    mKapViewSession.getAppshareSession().prepareToPlay(null);
                    stateMap.put(mKapViewSession.getAppshareSession(), "wait");
                }
            }
        } else {
            mAsViewer.setVisibility(View.GONE);
            mAppshareWebblock.setVisibility(View.GONE);
        }

        mKapsuleStateManager.registerObjectsForStateCheck(stateMap);

    }
    private boolean isFloatingViewTouched() {
        return userActivityOnView;
    }

    /*
     * Load the kapsule video to be played
     */
    private void loadKapVideo() {

        String mediaPath;
        if (KapsuleUtil.isHLSPresent(mKapViewSession.getKapsuleMetaInfo()))
            mediaPath = mKapViewSession.getKapsuleMetaInfo().getAVMediaInfo().getHLSMasterpath();
        else
            mediaPath = KapsuleViewUtil.getMediapathAccordingToDevicecapability(mKapViewSession, this.getActivity());
        prepareMediaPlayer(mKapViewSession.getKapsuleMediaHelper().getMediaPath(mediaPath));
    }

    /*
     * Load MOD video
     */
    private void loadModVideo(MediaClipInfo newMediaClip) {

        // safety check
        if (mModMediaPlayer == null) {
            Log.e(TAG, "loadModVideo: mod media player is not initialized");
            return;
        }

        Log.i(TAG, "loadModVideo: mod clip: " + newMediaClip);
        if (!mModMediaPlayer.isPlaying()) {
            if (newMediaClip != null) {
                mKapsuleObjectStateListener.onStateChanged(mModTextureView, "wait");
                setVideoPathWithHeader(mKapViewSession.getKapsuleMediaHelper().getMediaPath(newMediaClip.getPath()), mModMediaPlayer);
            } else {
                Log.i(TAG, "loadModVideo: not loading, mediaClip is null");
            }
        } else {
            Log.i(TAG, "loadModVideo: not loading, video is still playing");
        }
    }

    private void modifyVideoLayoutAspectRatio(int presPane, int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams params;
        // main pane
        if (presPane == 0) {
            int height = 0;
            int width = 0;

            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) screenHeight;
                width = videoWidth * height / videoHeight;
                if (width > screenWidth) {
                    width = screenWidth;
                }
            } else if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                width = screenWidth;
                height = videoHeight * width / videoWidth;
            }

            Log.i(TAG, "modifyVideoLayoutAspectRatio: " + " present Pane: " + presPane + ", height: " + height + ", width: " + width);

            int barwidth = width / 5;
            int videowidth = barwidth * 4;
            if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                params = new RelativeLayout.LayoutParams(videowidth, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);

            } else {
                params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                Log.d(TAG, "New view : Center1");

            }

            mKapVideoViewLayout.setAlpha(1.0f);
            mKapVideoViewLayout.setLayoutParams(params);

            if (mKapMediaPlayer != null) {
                if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                    int vidh = (int) (((float) (mKapMediaPlayer.getVideoHeight() * videowidth)) / mKapMediaPlayer.getVideoWidth());
                    params = new RelativeLayout.LayoutParams(videowidth, vidh);
                    artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    int vidw = (int) (((float) (mKapMediaPlayer.getVideoWidth() * height)) / mKapMediaPlayer.getVideoHeight());
                    // Center the image in parent
                    params = new RelativeLayout.LayoutParams(vidw, height);
                    Log.d(TAG, "New view : Center2");
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                mPresenterKapTextureView.setLayoutParams(params);
            }
            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                params = new RelativeLayout.LayoutParams(videowidth, height);
                artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            mediaHeight = height;
            mMediaLayout.setLayoutParams(params);
            mMediaContainer.setLayoutParams(params);


        } else if (presPane == 1) {
            // pip pane will be of the specified height and the width will be adjusted accordingly
            int height = (int) getResources().getDimension(R.dimen.kv_secondary_pane_height);
            float width = videoWidth * height / videoHeight;

            Log.i(TAG, "modifyVideoLayoutAspectRatio: " + " present Pane: " + presPane + ", height: " + height + ", width: " + width);
            // set the dimensions of the PIP pane
            params = new RelativeLayout.LayoutParams((int) width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mKapVideoViewLayout.setLayoutParams(params);
            mKapVideoViewLayout.bringToFront();

            if (mKapMediaPlayer != null) {
                int vidw = (int) (((float) (mKapMediaPlayer.getVideoWidth() * height)) / mKapMediaPlayer.getVideoHeight());
                params = new RelativeLayout.LayoutParams(vidw, height);
                // Center the image in parent

                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPresenterKapTextureView.setLayoutParams(params);
            }
            bringToFrontFloatingView(false);
        }
    }

    private void modifyWebblocksAspectRatio(int presPane, int videoWidth, int videoHeight) {

        RelativeLayout.LayoutParams params;
        // main pane
        if (presPane == 0) {
            int height = 0;
            int width = 0;
            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) screenHeight;
                width = videoWidth * height / videoHeight;
                if (width > screenWidth) {
                    width = screenWidth;
                }
            } else if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                width = screenWidth;
                height = videoHeight * width / videoWidth;
                if (height > screenHeight) {
                    height = screenHeight;
                }
            }
            Log.i(TAG, "modifyWebblocksAspectRatio: " + " present Pane: " + presPane + ", height: " + height + ", width: " + width);
            FrameLayout.LayoutParams params1;
            int barwidth = width / 5;
            int videowidth = barwidth * 4;
            if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                params1 = new FrameLayout.LayoutParams(videowidth, height);
                artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);

            } else {
                params1 = new FrameLayout.LayoutParams(width, height);
                params1.gravity = Gravity.CENTER;
            }
            mModTextureView.setLayoutParams(params1);
            mAppshareWebblock.setLayoutParams(params1);
            mAsViewer.setLayoutParams(params1);
            mSlideImageView.setLayoutParams(params1);
            mMediaKapTextureView.setLayoutParams(params1);
            RelativeLayout.LayoutParams params;
            if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                params = new RelativeLayout.LayoutParams(videowidth, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);

            } else {
                Log.d(TAG, "New view : Center4");
                params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            mPrimaryMediaPane.setLayoutParams(params);
            if (mKapMediaPlayer != null) {
                if (mIsVismarkBarVisible && this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    int vidh = (int) (((float) (mKapMediaPlayer.getVideoHeight() * videowidth)) / mKapMediaPlayer.getVideoWidth());
                    params1 = new FrameLayout.LayoutParams(videowidth, vidh);
                    artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Center the image in parent

                    params1.gravity = Gravity.CENTER;
                } else {
                    int vidw = (int) (((float) (mKapMediaPlayer.getVideoWidth() * height)) / mKapMediaPlayer.getVideoHeight());
                    params1 = new FrameLayout.LayoutParams(vidw, height);
                    // Center the image in parent

                    params1.gravity = Gravity.CENTER;
                }
                mMediaKapTextureView.setLayoutParams(params1);
            }

            RelativeLayout.LayoutParams paramsViews;
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                paramsViews = new RelativeLayout.LayoutParams(width, height);
                paramsViews.leftMargin = (screenWidth - width) / 2;
            } else {
                Log.d(TAG, "New view : Center5");
                paramsViews = new RelativeLayout.LayoutParams(width, height);
                paramsViews.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }


            mediaHeight = height;
            mMediaLayout.setLayoutParams(paramsViews);
            mMediaContainer.setLayoutParams(paramsViews);


        } else if (presPane == 1) {

            // pip pane will be of the specified height and the width will be adjusted accordingly
            int height = (int) getResources().getDimension(R.dimen.kv_secondary_pane_height);
            float width = videoWidth * height / videoHeight;
            Log.i(TAG, "modifyWebblocksAspectRatio: " + " present Pane: " + presPane + ", height: " + height + ", width: " + width);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) width, height);
            mModTextureView.setLayoutParams(params1);
            mAppshareWebblock.setLayoutParams(params1);
            mAsViewer.setLayoutParams(params1);
            mSlideImageView.setLayoutParams(params1);
            mMediaKapTextureView.setLayoutParams(params1);
            // set the dimensions of the PIP pane
            params = new RelativeLayout.LayoutParams((int) width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mPrimaryMediaPane.setLayoutParams(params);
            mPrimaryMediaPane.bringToFront();
            bringToFrontFloatingView(false);
        }
    }

    public static KapsuleViewFragment newInstance(String gConfId, String viewSource, String channelName, int playlistId, String accessCode, KPointConfig config, IKPointKapsuleListListener listListener, IMauManager mauManager) {

        Log.i(TAG, "newInstance: creating new instance of kapsule view fragment for gConfId:" + gConfId + ", view source:" + viewSource + ", channel name:" + channelName + ", access code set:" + (accessCode != null));

        // create new kapsule player
        KapsuleViewFragment fragment = new KapsuleViewFragment();
        fragment.mConfig = config;
        fragment.mKapViewSource = viewSource;
        fragment.mAccessCode = accessCode;
        fragment.mauManager = mauManager;
        // create the arguments
        Bundle args = new Bundle();
        args.putString("kapsule_id", gConfId);

        if (channelName != null) {
            args.putString("trk_channel", channelName);
        }
        if (playlistId != -1) {
            args.putInt("trk_playlist", playlistId);
        }

        if (accessCode != null) {
            args.putString("accessCode", accessCode);
        }

        fragment.setArguments(args);
        fragment.ikPointKapsuleListListener = listListener;

        return fragment;
    }
    private void onLeftToRight() {
        if (mInSearchMode) {
            seekPrevSearch(mCurrentSearchIndex);
        } else {
            seekPrevBookmark(mCurrBookmarkIndex);
        }
    }

    private void onRightToLeft() {
        if (mInSearchMode) {
            seekNextSearch(mCurrentSearchIndex);
        } else {
            seekNextBookmark(mCurrBookmarkIndex);
        }
    }

    /**
     * Resumes playing the given kap media player.
     */
    private void playKapVideo(final KapsuleMediaPlayer kapPlayer) {

        //safety check
        if (kapPlayer == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!kapPlayer.isPlaying()) {
                    kapPlayer.resume();
                    if (mIsFloatingVisible) {
                        kapPlayer.pause();
                    }
                }
            }
        });
    }
}
