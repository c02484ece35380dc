package com.renrerel.android.kapsule.view.ui.fragment;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.LiveStreams;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.OrientationUtils;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import java.util.ArrayList;
import java.util.Timer;

public class KapsuleViewFragment extends BaseKPointFragment implements
        IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
        IKapsuleViewArtifactHelperListener, View.OnClickListener,
        IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener,
        IKapsuleViewGestureListener, View.OnTouchListener,  IKapsuleMediaListener,
        IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener,IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();

    private ArrayAdapter arrayAdapter;
    private KapsuleViewArtifactsHelper artifactHelper;
    private RelativeLayout closeCaptionLayout;
    private LinearLayout coverLayout;
    private boolean isOffline;
    private LiveEventUpdate liveEventUpdate;
    private KapsuleTimeLine mCurrentKapsuleTimeline;
    private long mCurrentPosition;
    private Timer mHeartbeatTimer;
    // The timeline sync helper to sync the kapsule structure, RSS items, and polls
    private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;
    private int mKapVideoViewBufferedValue;
    private RelativeLayout mKapVideoViewLayout;
    private IKapsuleViewFragmentListener mKapViewFragmentListener;
    private IKapsuleViewSession mKapViewSession;
    private String mKapViewSource;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;
    private KapsuleViewer mKapsuleViewer;
    private ImageButton mKpointFullscreenImagebutton;
    private TextureView mMediaKapTextureView;
    private RelativeLayout mMediaLayout;
    private ImageButton mPlayPauseButton;
    private TextureView mPresenterKapTextureView;
    private FrameLayout mPrimaryMediaPane;
    private Timer mRecPlaybackTimer;
    private IndicatorSeekBar mSeekBar;
    private Timer mkeepSessionAliveTimer;
    private ArrayList<String> products;
    private RelativeLayout selecteResolutionForVideoLayout;
    private TextView subtitleLangaugeTextView;
    private Kapsule mKapTile = null;
    private KapsuleMediaPlayer mKapMediaPlayer = null;
    private Boolean isSeekingKap;
    private IKapsuleStateManager mKapsuleStateManager;
    private long mKapsuleDuration;
    private MediaOnDemandHelper mModHelper;
    private boolean isKapsuleEnded;
    // To know the KapMediaPlayer is being used in which of the two panes
    private int mPresenterPane;
    private boolean dismissActivityOnBackground;
    private boolean isKapsuleReadyToPlay;
    private boolean firstvisit;
    private LiveStreams liveStrams;
    private long recPlaybackOffsetFrom;
    private boolean highPrecisionEnable;

    @Override
    public void onKapsuleTranscriptLanguageSuccess(ArrayList<KapsuleTranscriptLanguageList> languageList) {
        for (int i = 0; i < languageList.size(); i++) {
            products.add(languageList.get(i).getLanguage_locale());
        }
        // A single language needs no dropdown indicator
        if (products.size() == 1) {
            subtitleLangaugeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        arrayAdapter.notifyDataSetChanged();
        if (mKapViewSession.getKapsule().isShowTranscriptFlag() && mKapViewSession.getKapsule().isHas_transcript()) {
            closeCaptionLayout.setVisibility(View.VISIBLE);
        }
        Log.i("MARLOW", "MARLOW");
    }

    @Override
    public void onKapsuleTranscriptSuccess(KapsuleTranscriptList transcriptList) {
        mKapTimelineSyncHelper.setKapTranscript(transcriptList.getList());
    }

    // IKapsuleViewSessionListener callbacks
    @Override
    public void onKapsuleViewSuccess() {
        if (mKapViewSession.getKapsuleMetaInfo() == null
                || getActivity() == null) {
            return;
        }

        if (mKapViewSession.getKapsule().getOfflineHLSUrl()!= null && mKapViewSource.compareToIgnoreCase("local") != 0 && !isOffline){
            setDownloadable(true);
        }else {
            setDownloadable(false);
        }
        runOnUiThreadSafely(new Runnable() {

            @Override
            public void run() {
                initStates();
                KapsuleViewUtil.getWidthFromAspectRatio(mKapViewSession.getKapsule().getAspectRatio());
                KapsuleViewUtil.getHeightFromAspectRatio(mKapViewSession.getKapsule().getAspectRatio());
                Integer kapsuleWidth = 16;
                Integer kapsuleHeight = 9;

                if (kapsuleWidth != null && kapsuleHeight != null) {
                    modifyVideoLayoutAspectRatio(mPresenterPane, kapsuleWidth, kapsuleHeight);
                    if (mPresenterPane == 0) {
                        modifyWebblocksAspectRatio(1, kapsuleWidth, kapsuleHeight);
                    } else if (mPresenterPane == 1) {
                        modifyWebblocksAspectRatio(0, kapsuleWidth, kapsuleHeight);
                    }
                }

                mKapTile = mKapViewSession.getKapsule();

                Log.v(TAG, "onKapsuleSuccess#kapsuleDuration: "
                        + (int) mKapsuleDuration);

                loadKapVideo();
                renderVideoPaneForResume();
                /**
                 * Kapsule resume
                 */
                renderKapViewResume(); // restore the state of kapsule
                /**
                 * Kapsule on-demand
                 */
                if (mKapViewSession.getKapsuleMetaInfo().isMSPresent() && !mKapViewSession.isDownloadedKapsule()) {
                    mModHelper = new MediaOnDemandHelper(mKapViewSession
                            .getKapsuleMetaInfo().getMSMediaInfo(), mKapTimelineSyncHelper);
                }
                // Set kap timeline to timeline sync helper
                mKapTimelineSyncHelper.setKapTimeline(
                        mKapViewSession.getKapsuleTimeline());

                initHeartBeatTimer();
                initKeepSessionAliveTimer();
                initKapsuleSearchHelper();
                if (mKapViewSource.compareToIgnoreCase("local") == 0) {
                    Toast.makeText(getActivity(), "Playing video in offline mode.", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    @Override
    public void onKapsuleViewError(KPointErrorCode errorCode) {
        onKapsuleViewError(errorCode == null ? getString(R.string.kapsule_video_error_message) : errorCode.getDescription());
    }

    @Override
    public void onKapsuleWait() {
        Log.v(TAG, "onKapsuleWait#kapsule waiting to load");

        if(!mKapsuleStateManager.isObjectWait(mKapsuleViewer)){
            Log.v(TAG, "onKapsuleWait#user didn't pause the video. showing progress dialog");

                Log.v(TAG, "onKapsuleWait#showing dialog");
                if(getLiveFlag().equals("LIVE_EVENT")){
                    toggleProgressViewDialog(false);
                }else {
                    toggleProgressViewDialog(true);
                }

        }
        pauseKapsule();
        mKapViewFragmentListener
                .onKapsuleAttainedWaitState();
    }

    @Override
    public void onKontinueKapsule() {
        Log.v(TAG, "onKontinueKapsule#hiding dialog");
        if (isAdded()) {
            hideProgressDialog();
        }
        if(!isKapsuleEnded) {
            playKapsule();
            Log.v(TAG, "playing kapsule");
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKpointFullscreenImagebutton.setEnabled(true);
                coverLayout.setVisibility(View.GONE);
                artifactHelper.checkAndHideIfTranscriptNotExist(getLiveFlag());
            }
        });

        dismissActivityOnBackground = true;
        mKapViewFragmentListener
                .onKapsuleAttainedKontinueState();
        if (isKapsuleReadyToPlay) {
            return;
        }
        OrientationUtils.unlockOrientation(getActivity());
        /*----- Polls logic -----*/
        if (!artifactHelper.isGotQuizResponse()) {
            mKapViewSession.toggleUserInitiatedPause(true);

        } else {
            if (mCurrentPosition < 1000 && mKapViewFragmentListener.IsKapsuleViewStartFrombeging()) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        artifactHelper.onPollAppreared(null,
                                KapsuleMCQ.AppearAt.START);
                    }
                });

            }
        }
        isKapsuleReadyToPlay = true;

    }

    @Override
    public boolean onKapsuleViewFling(MotionEvent event1, MotionEvent event2,
                                      float velocityX, float velocityY) {
        if (event1.getX() - event2.getX() > 60.0F
                && Math.abs(velocityX) > 100.0F) {
            onRightToLeft();
            return true;
        } else if (event2.getX() - event1.getX() > 60.0F
                && Math.abs(velocityX) > 100.0F) {
            onLeftToRight();
        }
        return true;
    }

    @Override
    public boolean onKapsuleViewSingleTapConfirmed(final MotionEvent evt) {
        Log.v(TAG, "onKapsuleViewSingleTapConfirmed#called");

        if (evt == null) {
            return true;
        }
        Rect rect = new Rect();
        mMediaLayout.getGlobalVisibleRect(rect);
        if(rect.contains((int)evt.getRawX(), (int)evt.getRawY()) && !selecteResolutionForVideoLayout.isShown()) {
            if (changeFloatingViewVisibility(false)) {
                Log.v(TAG, "onKapsuleViewSingleTapConfirmed#floating");
            }
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean onKapsuleViewDoubleTap(MotionEvent evt) {
        if (evt == null) {
            return true;
        }

        float touchX = evt.getX();
        float touchY = evt.getY();

        float RawX = evt.getRawX();
        float RawY = evt.getRawY();
        Log.v(TAG, "onDoubleTap#" + "Tapped at x: " + touchX + " y: " + touchY
                + " rawX: " + RawX + " rawY: " + RawY);
        Rect rect = new Rect();
        mKapVideoViewLayout.getGlobalVisibleRect(rect);
        Log.i("onDoubleTap  marlow", rect.centerY() + "");
        int width = getResources().getDisplayMetrics().widthPixels;
        Log.i("onDoubleTap  marlow", width + "");

        // Right half seeks forward, left half seeks back
        if (width / 2 < touchX) {
            seekForwardTenSec();
        } else {
            seekBackTenSec();
        }

        Rect rect1 = new Rect();
        mPrimaryMediaPane.getGlobalVisibleRect(rect1);
        Log.v(TAG, "onDoubleTap#called");

        if (mCurrentKapsuleTimeline != null
                && mCurrentKapsuleTimeline.getMedia().size() != 1) {
            if (rect.contains((int) RawX, (int) RawY) || rect1.contains((int) RawX, (int) RawY)) {
                if (!KapsuleUtil.isSinglePaneKapsule(mKapViewSession.getKapsuleMetaInfo(), mKapViewSession.getKapsuleTimeline())) {
                    performLayoutSwitch();
                }
            }

        }

        return true;
    }

    // KapsuleMediaPlayer callbacks
    @Override
    public void onKpointMediaPlayerPrepared(double playbackTime) {
        Log.i(TAG, "onKpointMediaPlayerPrepared#Setting media player state to ready");


        if (firstvisit && isKapsuleReadyToPlay) {
            mKapsuleObjectStateListener
                    .onStateChanged(mMediaKapTextureView, "kontinue");
            mMediaKapTextureView .setVisibility(View.VISIBLE);
            mPresenterKapTextureView.setVisibility(View.VISIBLE);
            playKapVideo(mKapMediaPlayer);
            mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
            return;
        }

        mKapsuleDuration = (long) mKapMediaPlayer.getDuration();
        artifactHelper.getKapsuleArtifacts("NOT");
        Log.i(TAG, "onKpointMediaPlayerPrepared, setting mKapsuleDuration = "
                + mKapsuleDuration);
        // Set the kapsule max duration in seek bar
        mSeekBar.setMax((int) mKapsuleDuration);

        // Set kap object state to ready
        mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, "ready");

        initScreenInfo(false);
    }

    @Override
    public boolean onKpointMediaPlayerInfo(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, "wait");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.i(TAG, "onInfo: kap media player: bufferedValue: "
                        + mKapVideoViewBufferedValue + " currentPosition: "
                        + mCurrentPosition);
                mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView,
                        "kontinue");
                break;
        }
        return true;
    }

    @Override
    public boolean onKpointMediaPlayerError(int errorWhat, int extra) {
        if (isAdded() && !isDetached()) {
            onKpointMediaPlayerError();
        }
        return true;
    }

    @Override
    public void onKpointMediaPlayerCompletion() {

        mPlayPauseButton.setSelected(true);
        this.isKapsuleEnded = true;
        mSeekBar.setEnabled(false);
        if (mHeartbeatTimer != null) {
            mHeartbeatTimer.cancel();
            mHeartbeatTimer = null;
        }
        if (this.mkeepSessionAliveTimer != null) {
            mkeepSessionAliveTimer.cancel();
            mkeepSessionAliveTimer = null;
        }

        if (mRecPlaybackTimer != null) {
            mRecPlaybackTimer.cancel();
            mRecPlaybackTimer = null;
        }
        dismissProgressDialog();
        int videoHeight = 0;
        if (mKapMediaPlayer != null) {
            videoHeight = mKapMediaPlayer.getVideoHeight();
        }
        if (mCurrentPosition > recPlaybackOffsetFrom && !highPrecisionEnable) {
            mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(recPlaybackOffsetFrom, mCurrentPosition, videoHeight);
        }

        recPlaybackOffsetFrom = mCurrentPosition;
        artifactHelper.onPollAppreared(null,
                KapsuleMCQ.AppearAt.END);

    }

    @Override
    public void onKpointMediaPlayerBufferingUpdate(int percent) {
        Log.v(TAG,
                "onKpointMediaPlayerBufferingUpdate Buffered percentage : "
                        + percent + ", Duration : " + mKapsuleDuration);

        if (percent >= 100 || mKapsuleDuration <= 0) {
            return;
        }

        this.mKapVideoViewBufferedValue = (int) KapsuleViewUtil
                .getNumberFromPercentage(percent, mKapsuleDuration);
    }

    @Override
    public void onKpointMediaPlayerSeekComplete() {
        toggleProgressViewDialog(false);
        mKapsuleObjectStateListener
                .onStateChanged(mMediaKapTextureView, "kontinue");
        mKapViewSession.toggleUserInitiatedPause(false);
        isSeekingKap = false;
    }

    @Override
    public void onLiveKapsuleStreamsSuccess(LiveStreams liveStreams) {
        this.liveStrams = liveStreams;
    }

    @Override
    public void onLiveKapsuleUpdateSuccess(LiveEventUpdate liveEventUpdate) {
        this.liveEventUpdate = liveEventUpdate;
        handleLiveState(liveEventUpdate.getLiveEventState().getState(), this.liveEventUpdate.getLiveEventState().getStream_state());
    }
}
