package com.renrerel.android.kapsule.view.ui.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.MediaSource;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.HlsMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.VideoKapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import java.util.List;
import java.util.Timer;

/**
 * Kapsule view fragment involved in plugging in the Kapsule into player view, taking care of syncing
 * between Kapsule video and artifact time line and passing actions on to the artifact helper.
 */

public class KapsuleViewFragment extends BaseKPointFragment
    implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
    IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener,
    ISearchInKapsuleHelperListener, IKapsuleViewGestureListener, View.OnTouchListener,
    IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener,
    IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener,IOnKapsuleVismarkClickedListener,
    OnResolutionSelect, GetSavedListListener,IKapsuleTileAdapterListener {

  private static final String TAG = KapsuleViewFragment.class.getName();

  private Kapsule mKapTile = null;

  private IKapsuleViewSession mKapViewSession;

  private KapsuleMediaPlayer mKapMediaPlayer = null;
  private MediaPlayer mModMediaPlayer = null;

  private IKapsuleStateManager mKapsuleStateManager;
  private KapsuleViewer mKapsuleViewer;
  private long mCurrentPosition;
  private long mKapsuleDuration;

  private RelativeLayout mSeekBarFloatingLayout;
  private TextView mPlaybackTimerTextView;
  private TextView mRemaningPlaybackTimerTextView;
  private IndicatorSeekBar mSeekBar;
  private RelativeLayout mKapSearchLayout;
  private TextureView mMediaKapTextureView, mPresenterKapTextureView,mModTextureView;
  private SurfaceTexture mKapSurfaceTexture;
  private IKapsuleObjectStateListener mKapsuleObjectStateListener;
  private MenuItem mDownloadKapsuleMenuItem;
  private LinearLayout mSeekbar_LinearLayout;
  private IMauManager mauManager;
  private KapsuleViewArtifactsHelper artifactHelper;
  private MediaOnDemandHelper mModHelper;
  private boolean downloadable;
  protected  boolean mIsFloatingVisible;

  private FrameLayout.LayoutParams mModVideoViewLayoutParams;
  private int mDefaultPriPaneLeft;
  private int mDefaultSecPaneLeft;
  private int mSlidOutPaneLeft;
  private Timer mDismissFloatingVTimer;
  private int mCurrentSearchIndex;
  private Boolean mInSearchMode;

    private void playModVideo(final MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (mIsFloatingVisible) {
                    mediaPlayer.pause();
                }
            }
        }
        });
    }

    /**
   * Prepares the HLS media player for a live kapsule
   * @param path actual path of the kapsule
   */
  private void prepareLiveMediaPlayer(String path){

    KapsuleMediaPlayer.KapsuleMediaType mediaType = KapsuleMediaPlayer.KapsuleMediaType.Type_MP4;
    String url = appendPolicyForCookies(path);

    Log.i(TAG, "prepareLiveMediaPlayer# Video Path HLS");
    if(mKapMediaPlayer != null){
      mKapMediaPlayer.release();
      mKapMediaPlayer = new HlsMediaPlayer(this, url, false,
          null,
              mKapViewSession.getKapsuleMetaInfo().getResolutionMap(),
          KapsuleViewFragment.this.getActivity());

    }
    else{
      mKapMediaPlayer = new HlsMediaPlayer(this, url, false,
          null,
              mKapViewSession.getKapsuleMetaInfo().getResolutionMap(),
          KapsuleViewFragment.this.getActivity());
    }
    mKapMediaPlayer.prepareToPlay(null);


    if (mKapSurfaceTexture != null) {
      mKapMediaPlayer.setSurfaceToMediaPlayer(new Surface(mKapSurfaceTexture));
    } else {
      Log.e(TAG, "mKapSurfaceTexture is null");
    }
    mMediaKapTextureView.setVisibility(View.GONE);
    mPresenterKapTextureView.setVisibility(View.GONE);
  }

  private void prepareMediaPlayer(String path) {
    if (mKapMediaPlayer != null) {
      Log.i(TAG, "prepareMediaPlayer: media player is already initialized");
      return;
    }
    boolean downLoaded_flag = mKapTile.isDownLoaded_flag();
    KapsuleMediaPlayer.KapsuleMediaType mediaType = KapsuleUtil.isAudioOnlyKapsule(mKapViewSession.getKapsuleMetaInfo()) ?
            KapsuleMediaPlayer.KapsuleMediaType.Type_MP3
            : KapsuleMediaPlayer.KapsuleMediaType.Type_MP4;

    if(KapsuleUtil.isHLSPresent(mKapViewSession.getKapsuleMetaInfo()) || downLoaded_flag) {
      String maxResHLSUrl = downLoaded_flag? path : mKapViewSession.getKapPlaybackInfo().getHLS_Media_url();
      mKapMediaPlayer = new HlsMediaPlayer(this, maxResHLSUrl,
              downLoaded_flag,
              downLoaded_flag? mKapViewSession.getKapsule().getOfflineHLSKey() : null,
                      mKapViewSession.getKapsuleMetaInfo().getResolutionMap(),
              KapsuleViewFragment.this.getActivity());
    }
    else {
      mKapMediaPlayer = new VideoKapsuleMediaPlayer(this, path,
              downLoaded_flag,
              mediaType,
                      mKapViewSession.getKapsuleMetaInfo().getResolutionMap(),
              KapsuleViewFragment.this.getActivity());
    }
    if(!downLoaded_flag){
      mKapMediaPlayer.prepareToPlay(null);
    }else{
      // offline playback: build the media source from the stored download request
      MediaSource mediaSource = DownloadHelper.createMediaSource(
              mauManager.getDownloadTracker(mContext.getApplicationContext(),
                      "?Policy" + mKapViewSession.getKapsule().getHLSMasterUrl().split("\\?Policy")[1]).getDownloadRequest(Uri.parse(mKapViewSession.getKapsule().getHLSMasterUrl().split("\\?Policy")[0])), buildDataSourceFactory());
      mKapMediaPlayer.prepareToPlay(mediaSource);
      videoIsOffline();
    }
    if (mKapSurfaceTexture != null) {
      mKapMediaPlayer.setSurfaceToMediaPlayer(new Surface(mKapSurfaceTexture));
    } else {
      Log.e(TAG, "mKapSurfaceTexture is null");
    }
    mMediaKapTextureView.setVisibility(View.GONE);
    mPresenterKapTextureView.setVisibility(View.GONE);
    PlaybackParameters newSpeed = new PlaybackParameters(2.0f);
  }


  /*
   * Creates the media-on-demand player and registers its callbacks, unless it already exists
   * or the kapsule is downloaded.
   */
  private void prepareModMediaPlayer() {
    Log.v(TAG, "prepareModMediaPlayer#called");
    if (mModMediaPlayer != null || mKapTile.isDownLoaded_flag()) {
      Log.i(TAG, "prepareModMediaPlayer: already prepared");
      return;
    }
    mModMediaPlayer = new MediaPlayer();
    mModMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onPrepared: mod media player");
        if(!mKapsuleStateManager.isKapsuleReady()){
          mKapsuleObjectStateListener.onStateChanged(mModTextureView,
              "ready");
        }else{
          mKapsuleObjectStateListener.onStateChanged(mModTextureView,
              "kontinue");
        }

        // check for current mod media clip, and trigger based on kapsule current state
        // play video if current pos < endTime
        if (mModHelper != null) {
          if(mModHelper.getRecentModMediaClipInfo() == null){
            return;
          }
          long endTime = mModHelper.getRecentModMediaClipInfo().getEnd();
          Log.i(TAG, "onPrepared: mod media player: endTime: "+endTime);
          if (mCurrentPosition < endTime) {
            long beginTime = mModHelper.getRecentModMediaClipInfo().getBegin();
            Log.i(TAG, "onPrepared: mod media player: beginTime: " + beginTime + " current pos: "
                + mCurrentPosition + " endTime: " + endTime);
            if (mCurrentPosition - beginTime > 750L) {
              Log.i(TAG, "onPrepared: mod media player: playing video currPos - beginTime: "
                  + (mCurrentPosition - beginTime));
              seekModVideoView(mCurrentPosition);
            } else {
              Log.i(TAG, "onPrepared: mod media player: playing video");
              playModVideo(mModMediaPlayer);
              if (mKapsuleStateManager.getCurrentKapsuleState().equals("seek")
                  || mKapsuleStateManager.getCurrentKapsuleState().equals("wait")) {
                mModMediaPlayer.pause();
              }
            }
          }
        }
      }
    });
    mModMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onSeekComplete: mod media player: setting state to kontinue");
        toggleProgressViewDialog(Boolean.FALSE);
        mKapsuleObjectStateListener.onStateChanged(mModTextureView, "kontinue");
        mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
      }
    });
    mModMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
          if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Log.d(TAG, "onInfo: mod media player: buffering end");
            mKapsuleObjectStateListener.onStateChanged(mModTextureView, "kontinue");
          }
        } else {
          Log.d(TAG, "onInfo: mod media player: buffering start");
          mKapsuleObjectStateListener.onStateChanged(mModTextureView, "wait");
        }
        return true;
      }
    });
    mModMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
      @Override public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {}
    });
    mModMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
      @Override public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.i(TAG, "onVideoSizeChanged: mod media player: w:" + width + ", h:" + height);
      }
    });
    mModMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "onError: mod media player: aWhat: " + what + " extra: " + extra);
        if (isAdded() && !isDetached()) {
          onKapsuleViewError(getString(R.string.kapsule_video_error_message));
        }
        return true;
      }
    });
  }

  private void reSizeModVideoView(boolean showModView) {
    if (mKapViewSession != null && !mKapViewSession.isDownloadedKapsule()) {
      Log.i(TAG, "reSizeModVideoView: showModView:" + showModView);
      if (!showModView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        mModTextureView.setLayoutParams(params);
        mModTextureView.setVisibility(View.GONE);
      } else {
        mModTextureView.setVisibility(View.VISIBLE);
        mModTextureView.setLayoutParams(mModVideoViewLayoutParams);
      }
    }
  }

  private void removeSearchInKapsuleComponents() {
    Log.i(TAG, "removeSearchInKapsuleComponents: called");
    mInSearchMode = Boolean.FALSE;
    artifactHelper.removeSearchInKapsuleComponents();
    mKapSearchLayout.setVisibility(View.GONE);
    mKapSearchLayout.removeAllViews();
    toggleNextPrevBookmarksButtons(true);
    mCurrentSearchIndex = -1;
  }

  private void renderItemsOnLoginStatusChange() {
    if (mKapViewSession == null) {
      return;
    }
    if (mKapViewSession.isDownloadedKapsule()) {
      return;
    }
    Log.v(TAG, "renderItemsOnLoginStatusChange: called");
    if (!downloadable) {
      mDownloadKapsuleMenuItem.setVisible(false);
    } else {
      mDownloadKapsuleMenuItem.setVisible(true);
    }
  }

  private void renderKapViewResume() {
    mSeekBar.setMax((int) mKapsuleDuration);
    mPlaybackTimerTextView.setText(KapsuleViewUtil.getFormattedTime(mCurrentPosition));
    long remainingTime = mKapsuleDuration - mCurrentPosition;
    mRemaningPlaybackTimerTextView.setText("-" + KapsuleViewUtil.getFormattedTime(remainingTime));
    renderItemsOnLoginStatusChange();
    artifactHelper.enableArtifacts();
    artifactHelper.renderKapViewResume();
  }

  private void renderSearchInKapsuleUIComponents(int layoutWidth) {
    List<SearchInKapsuleObject> searchInKapList = artifactHelper.getSearchInKapList();
    if (searchInKapList != null && searchInKapList.size() != 0) {
      Log.i(TAG, "renderSearchInKapsuleUIComponents: called");
      if (searchInKapList.size() >= 0) {
        mInSearchMode = Boolean.TRUE;
        artifactHelper.renderSearchInKapsuleUIComponents();
        mSeekBar.forceLayout();
        mSeekBarFloatingLayout.forceLayout();
        mKapSearchLayout.forceLayout();
        mSeekbar_LinearLayout.forceLayout();
        mKapSearchLayout.removeAllViews();
        mKapSearchLayout.setVisibility(View.VISIBLE);
        if (searchInKapList.size() > 0) {
          toggleNextPrevBookmarksButtons(false);
        } else {
          toggleNextPrevBookmarksButtons(true);
        }
        for (SearchInKapsuleObject searchObject : searchInKapList) {
          final int objectId = searchObject.getId();
          final double relOffset = searchObject.getRel_offset();
          DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
          int padding = Math.round(getActivity().getResources().getDimension(R.dimen.very_small_padding)
              * (displayMetrics.xdpi / 160.0F));
          if (layoutWidth == -1) {
            layoutWidth = mSeekBarFloatingLayout.getWidth();
          }
          // usable seekbar width, excluding the timer labels and paddings
          double seekBarWidth = layoutWidth - (mPlaybackTimerTextView.getWidth() + mRemaningPlaybackTimerTextView.getWidth()
              + padding * 4);
          double markerX = seekBarWidth / mSeekBar.getMax() * relOffset;
          Log.v(TAG, "renderSearchInKapsuleUIComponents#seekbar width:" + seekBarWidth);
          ImageView markerView = new ImageView(getActivity());
          markerView.setImageResource(R.drawable.kpoint_search_small);
          markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
              seekKapVideoView((int) relOffset);
              Log.i(TAG, "onClick: search seek position:" + relOffset);
              mKapViewSession.getKapsuleViewAnalyticsManager()
                  .trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, objectId,
                  IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectSearch);
            }
          });
          mKapSearchLayout.addView(markerView);
          markerView.setX((float) markerX);
        }
        if (searchInKapList.size() > 0) {
          toggleNextPrevBookmarksButtons(false);
        } else {
          toggleNextPrevBookmarksButtons(true);
        }
      }
      return;
    }
    artifactHelper.renderSearchInKapsuleUIComponents();
  }

  private void resetValues() {
    if (mDismissFloatingVTimer != null) {
      mDismissFloatingVTimer.cancel();
      mDismissFloatingVTimer = null;
    }
    mDefaultPriPaneLeft = -1;
    mDefaultSecPaneLeft = -1;
    mSlidOutPaneLeft = -1;
  }
}
