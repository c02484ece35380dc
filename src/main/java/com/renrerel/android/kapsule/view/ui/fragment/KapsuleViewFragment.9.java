package com.renrerel.android.kapsule.view.ui.fragment;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.EndScreenHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
        IKapsuleTimeUpdateListener,
        IKapsuleViewArtifactHelperListener,
        View.OnClickListener,
        IKapsuleViewTimelineSyncListener,
        ISearchInKapsuleHelperListener,
        IKapsuleViewGestureListener,
        View.OnTouchListener,
        IKapsuleMediaListener,
        IKapsuleMediaPlayerListener,
        IKPointSendReportListener,
        IKPointLiveKapsuleListener,
        IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();
    private EndScreenHelper mEndScreenHelper;
    private Kapsule mKapTile = null;
    private long mCurrentPosition;
    private TextureView mModTextureView;
    private RelativeLayout mKapSearchLayout;
    //bottom (anim) layout
    private RelativeLayout mSeekBarFloatingLayout;
    private RelativeLayout mPlayerControlLayout;

    private RelativeLayout mKapVideoViewLayout;

    private ImageButton prevBookmarkButton;
    private ImageButton nextBookmarkButton;
    private FrameLayout mPrimaryMediaPane;
    private RelativeLayout mMediaLayout;
    private KapsuleViewArtifactsHelper artifactHelper;
    private ImageButton mKpointFullscreenImagebutton;
    private RelativeLayout mArtifactsLayout;
    private IKapsuleViewSession mKapViewSession;
    private ASViewer mAsViewer;
    private MediaOnDemandHelper mModHelper;
    private SlideView mSlideImageView;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;

    private int mCurrentSearchIndex;

    // media player for media on demand
    private MediaPlayer mModMediaPlayer = null;


    // surface texture listener for mod
    private TextureView.SurfaceTextureListener mModSurfaceTextureListener;
    private RelativeLayout initialView;
    private TextView rightDobletabText;
    private TextView leftDobletabText;
    private ImageButton nextKapButton;
    private ImageButton prevKapButton;
    private boolean isVideoViewInLeftPane;
    private boolean isRightPaneTV;

    private boolean isPlaylistMode;
    private NetworkImageView coverImage;
    private LinearLayout coverLayout;


    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForPresenterKap;
    private TextureView mPresenterKapTextureView;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForWebKap;

    private TextureView mMediaKapTextureView;

    private void resetViews() {
        super.resetView();

        artifactHelper.resetViews();

        if (mMediaKapTextureView != null) {
            mMediaKapTextureView.setSurfaceTextureListener(null);
            mMediaKapTextureView = null;
        }

        if (mPresenterKapTextureView != null) {
            mPresenterKapTextureView.setSurfaceTextureListener(null);
            mPresenterKapTextureView = null;
        }

        mSurfaceTextureListenerForWebKap = null;
        mSurfaceTextureListenerForPresenterKap = null;

        if (mModTextureView != null) {
            mModTextureView.setSurfaceTextureListener(null);
            mModTextureView = null;
        }

        mModSurfaceTextureListener = null;


        if(coverImage!=null){
            coverImage.setImageBitmap(null);
            coverImage = null;
        }

        if(coverLayout!= null){
            coverLayout.removeAllViewsInLayout();
            coverLayout = null;
        }

        if(mPrimaryMediaPane != null){
            mPrimaryMediaPane.removeAllViewsInLayout();
            mPrimaryMediaPane = null;
        }
        mSeekBarFloatingLayout = null;
        mPlayerControlLayout = null;
        mKapSearchLayout = null;

        prevBookmarkButton = null;
        nextBookmarkButton = null;

        if (mMediaLayout != null) {
            mMediaLayout.setOnTouchListener(null);
            mMediaLayout = null;
        }


        mArtifactsLayout = null;
        mKapVideoViewLayout = null;

        mAsViewer = null;
        mSlideImageView = null;

        SlideshareManager.getInstance().reset();
        SlideshareManager.setSlideShareManager(null);

        if (mEndScreenHelper != null) {
            mEndScreenHelper.reset();
        }

        mEndScreenHelper = null;

    }


    private void rotateToLandscape() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        mKpointFullscreenImagebutton.setBackgroundResource(R.drawable.return_from_full_screen);
        if(initialView!=null && initialView.isShown()){
            initialView.setVisibility(View.GONE);
        }

        if (android.provider.Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            final int time = 5000;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, time);
        }
    }


    private void rotateToPortrait() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        mKpointFullscreenImagebutton.setBackgroundResource(R.drawable.ic_fullscreen_24px);
        if(isPlaylistMode) {
            if(initialView!=null) {
                initialView.setVisibility(View.VISIBLE);
            }
        }

        if (android.provider.Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            final int time = 5000;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, time);
        }
    }



    private void seekBackTenSec() {
        leftDobletabText.setVisibility(View.VISIBLE);

        prevKapButton.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_in_seek);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isPlaylistMode) {
                    prevKapButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        leftDobletabText.startAnimation(animation);
        doKapsuleSeek((int) (mCurrentPosition - 10000L));
    }


    private void seekForwardTenSec() {
        rightDobletabText.setVisibility(View.VISIBLE);
        nextKapButton.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_in_seek);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isPlaylistMode) {
                    nextKapButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rightDobletabText.startAnimation(animation);
        doKapsuleSeek((int) (mCurrentPosition + 10000L));
    }

    /**
     * Seeks to the position specified.
     *
     * @param rel_msec position to seek to
     */

    private void seekModVideoView(long rel_msec) {
        if (mKapViewSession == null || mKapViewSession.isDownloadedKapsule()) {
            return;
        }
        if (mModMediaPlayer == null) {
            return;
        }
        Log.i(TAG, "seekModVideoView: seeking videoView: " + mModMediaPlayer + " to: " + rel_msec);

        try {
            if (mModMediaPlayer.isPlaying()) {
                mModMediaPlayer.pause();
            }

            MediaClipInfo mediaClipInfo = mModHelper.getRecentModMediaClipInfo();
            if (mediaClipInfo == null) {
                return;
            }

            long clip_begin = mediaClipInfo.getBegin();


            long vidSeekPos = rel_msec > clip_begin ? rel_msec - clip_begin : 0;

            Log.i(TAG, "seekModVideoView: showing dialog");
            toggleProgressViewDialog(true);

            mModMediaPlayer.seekTo((int) vidSeekPos);

            Map objectMap = new HashMap<>();
            objectMap.put("seek", (int) rel_msec);
            mKapsuleObjectStateListener.onStateChanged(mModTextureView, "seek", objectMap);

        } catch ( IllegalStateException e ) {
            Log.e(TAG, "seekModVideoView: e ", e);
        }
    }

    private void seekNextSearch(int rel_msec) {
        List<SearchInKapsuleObject> searchList = this.artifactHelper.getSearchInKapList();
        if (searchList == null) {
            return;
        }

        if (mCurrentSearchIndex == -1){
            mCurrentSearchIndex = 0;
            rel_msec = 0;
        }

        rel_msec = rel_msec % searchList.size();
        if (searchList.size() > rel_msec) {
            SearchInKapsuleObject recentSearch = searchList.get(rel_msec);
            Log.i(TAG, "seekNextSearch: seeking to pos:" + recentSearch.getRel_offset());
            seekKapVideoView(recentSearch.getRel_offset());
            this.mKapViewSession.getKapsuleViewAnalyticsManager().trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, recentSearch.getId(), IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectSearch);

            mCurrentSearchIndex = rel_msec < searchList.size() ? rel_msec + 1 : rel_msec;
        }
    }

    private void seekNextBookmark(int rel_msec) {
        List<KapsuleBookmark> searchList = this.artifactHelper.getmKapBookmarkList();
        if (searchList == null) {
            return;
        }

        rel_msec = rel_msec + 1;
        if (searchList.size() > rel_msec) {
            KapsuleBookmark recentSearch = searchList.get(rel_msec);
            Log.i(TAG, "seekNextBookmark: seeking to pos:" + recentSearch.getRel_offset());
            seekKapVideoView((int) recentSearch.getRel_offset());
        }
    }


    private void seekPrevSearch(int rel_msec) {
        List<SearchInKapsuleObject> searchList = this.artifactHelper.getSearchInKapList();
        if (searchList == null) {
            return;
        }

        if (mCurrentSearchIndex == -1){
            mCurrentSearchIndex = 0;
            rel_msec = 0;
        }

        rel_msec = rel_msec % searchList.size();
        if (searchList.size() > rel_msec && rel_msec >= 0) {
            SearchInKapsuleObject recentSearch = searchList.get(rel_msec);
            Log.i(TAG, "seekPrevSearch: seeking to pos:" + recentSearch.getRel_offset());
            seekKapVideoView(recentSearch.getRel_offset());
            this.mKapViewSession.getKapsuleViewAnalyticsManager().trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, recentSearch.getId(), IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectSearch);

            if (rel_msec > 0){
                mCurrentSearchIndex = rel_msec - 1;
            }else if (rel_msec == 0){
                mCurrentSearchIndex = searchList.size() - 1;
            }
        }
    }

    private void seekPrevBookmark(int rel_msec) {
        List<KapsuleBookmark> searchList = this.artifactHelper.getmKapBookmarkList();
        if (searchList == null) {
            return;
        }

        rel_msec = rel_msec - 1;
        if (rel_msec >= 0) {
            KapsuleBookmark recentSearch = searchList.get(rel_msec % searchList.size());
            Log.i(TAG, "seekPrevBookmark: seeking to pos:" + recentSearch.getRel_offset());
            seekKapVideoView((int) recentSearch.getRel_offset());
        }
    }

    private void sendTimeUpdate(IMediaSession mediaSession, long currentPosition) {
        if (mediaSession == null) {
            return;
        }

        mediaSession.timeUpdate(currentPosition);
    }


    private float setHeight(KapsuleAnnotation kapsuleAnnotation) {
        float length = 1.25f;
        if (kapsuleAnnotation.getText().length() > 64) {
            length = 2.00f;
        }
        switch ((int) kapsuleAnnotation.getSize()) {
            case 11:
            case 14:
                if (kapsuleAnnotation.getText().length() / (float) (32 * length) <= 1)
                    return 45.0f * length;
                else if (kapsuleAnnotation.getText().length() / (float) (32 * length) > 1)
                    return 60.0f * length;
            case 18:
                if (kapsuleAnnotation.getText().length() / (float) (20) <= 1)
                    return 45.0f * length;
                else if (kapsuleAnnotation.getText().length() / (float) (20) > 1 && kapsuleAnnotation.getText().length() / (float) (20) <= 2)
                    return 60.0f * length;
                else
                    return 75.0f * length;
            case 24:
                if (kapsuleAnnotation.getText().length() / (float) 16 <= 1)
                    return 50.0f * length;
                else if (kapsuleAnnotation.getText().length() / (float) 16 > 1 && kapsuleAnnotation.getText().length() / (float) 16 <= 2)
                    return 65.0f * length;
                else
                    return 80.0f * length;
        }
        return 0.0f;
    }

    private void shareKapsuleMessage(String mShareString) {
        Log.i(TAG, "shareKapsuleMessage: shareUrl:"+mShareString);
        mKapViewSession.toggleUserInitiatedPause(Boolean.TRUE);
        BaseKLibUtil.shareKapsule(mKapTile, mShareString, null,context,false );
    }

    private void setActionBarTheme() {
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reverse_black_gradient));
    }




    /**
     * shifts between video views
     *
     * @param isVideoLeftPane whether the video is to be shown in the left pane
     */
    private void shiftVideoView(boolean isVideoLeftPane) {
        Log.v(TAG, "shiftVideoView#called#left: " + isVideoLeftPane);
        if(isVideoLeftPane) {
            if (isVideoViewInLeftPane) {
                hideKapVideoViewLayout();
                return;
            }
            reSizeModVideoView(false);
            isRightPaneTV = false;
            mMediaKapTextureView.setVisibility(View.VISIBLE);

            if (mMediaKapTextureView.isAvailable()) {
                mSurfaceTextureListenerForWebKap.onSurfaceTextureAvailable(mMediaKapTextureView.getSurfaceTexture(), mMediaKapTextureView.getWidth(), mMediaKapTextureView.getHeight());

                Log.i(TAG, "shiftVideoView: isVideoViewInLeftPane: " + isVideoViewInLeftPane + " isRightPaneTV : " + isRightPaneTV);

                if (isRightPaneTV) {

                    mMediaKapTextureView.setVisibility(View.GONE);
                    showKapVideoViewLayout();
                    mPresenterKapTextureView.setVisibility(View.VISIBLE);
                } else {
                    mMediaKapTextureView.setVisibility(View.VISIBLE);
                    mPresenterKapTextureView.setVisibility(View.GONE);
                }
            }
            hideKapVideoViewLayout();
            isVideoViewInLeftPane = true;
        } else {
            mMediaKapTextureView.setVisibility(View.GONE);
            isRightPaneTV = true;
            showKapVideoViewLayout();

            mKapVideoViewLayout.setVisibility(View.VISIBLE);
            mPresenterKapTextureView.setVisibility(View.VISIBLE);

            if (mPresenterKapTextureView.isAvailable()) {

                mSurfaceTextureListenerForPresenterKap.onSurfaceTextureAvailable(mPresenterKapTextureView.getSurfaceTexture(), 0, 0);
            }
            if (!this.mKapViewSession.getKapsuleMetaInfo().getAVMediaInfo().isVideoPresentAtTime(mCurrentPosition)) {
                hideKapVideoViewLayout();
                mKapVideoViewLayout.setVisibility(View.GONE);
                mPresenterKapTextureView.setVisibility(View.GONE);
            }
            isVideoViewInLeftPane = false;
        }
    }

}
