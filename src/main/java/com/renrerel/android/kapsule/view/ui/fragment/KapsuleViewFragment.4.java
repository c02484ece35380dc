package com.renrerel.android.kapsule.view.ui.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.SearchView;
import com.renrerel.android.baseklib.core.KPointAnalyticsManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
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
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
        IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener,
        IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
        View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener,
        IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener,
        OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();

    private boolean videoPause;
    private IKapsuleViewSession mKapViewSession;
    private TextureView mPresenterKapTextureView;
    private TextureView mMediaKapTextureView;
    private SurfaceTexture mKapSurfaceTexture;
    private Timer mHeartbeatTimer;
    private Timer mRecPlaybackTimer;
    private Timer mkeepSessionAliveTimer;
    private long mCurrentPosition;
    private boolean highPrecisionEnable;
    private Kapsule mKapTile = null;
    private int mKapVideoViewBufferedValue;
    private KapsuleMediaPlayer mKapMediaPlayer = null;
    private MediaPlayer mModMediaPlayer = null;
    private TextureView mModTextureView;
    private SurfaceTexture mModSurfaceTexture;
    private TextureView.SurfaceTextureListener mModSurfaceTextureListener;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForPresenterKap;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForWebKap;
    private int mPresenterPane;
    private long mKapsuleDuration;
    private String mAccessCode;
    private KapsuleViewArtifactsHelper artifactHelper;
    private int screenHeight;
    private int screenWidth;
    private FrameLayout.LayoutParams mModVideoViewLayoutParams;
    SearchView searchView;
    private long recPlaybackOffsetFrom;


    private void initHeartBeatTimer() {
                    
        if (mHeartbeatTimer != null) {
            
            mHeartbeatTimer.cancel();
            mHeartbeatTimer = null;
        }

        mHeartbeatTimer = new Timer();
        mHeartbeatTimer.scheduleAtFixedRate(new TimerTask() {
            boolean hlsPendingFlag = KapsuleUtil.isHLSPresent(mKapViewSession.getKapsuleMetaInfo()) && !mKapTile.isDownLoaded_flag();
            @Override
            public void run() {

                if (mKapsuleDuration == 0) {
                    return;
                } // Avoiding divide by zero.

                int currentPos = (int) mCurrentPosition / 1000; // Converting milliseconds to seconds.
                int mKapsuleDurationInPercent = (int) (mCurrentPosition * 100 / mKapsuleDuration);
                int bufferedValue = (int) (mKapVideoViewBufferedValue * 100 / mKapsuleDuration);
                Boolean isBufferingCompleted = bufferedValue == 100.0 ? false : true;
                int currentPlayingVideoHeight = 0;
                if(mKapMediaPlayer != null) {
                    currentPlayingVideoHeight = mKapMediaPlayer.getVideoHeight();
                }
                mKapViewSession.getKapsuleViewAnalyticsManager().trackKapsuleViewProgress(currentPos,
                                                                                          mKapsuleDurationInPercent, isBufferingCompleted,
                                                                                          bufferedValue,
                                                                                          false, currentPlayingVideoHeight
                        , hlsPendingFlag);
                hlsPendingFlag = false;
                BaseKLibUtil.callGarbageCollector();
                if (!highPrecisionEnable && !videoPause) {
                    if(recPlaybackOffsetFrom == 0) {
                        mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(0,mCurrentPosition,currentPlayingVideoHeight);
                        recPlaybackOffsetFrom = mCurrentPosition;
                    }
                    else{
                        mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(recPlaybackOffsetFrom,mCurrentPosition,currentPlayingVideoHeight);
                        recPlaybackOffsetFrom = mCurrentPosition;
                    }
                }
            }
        }, 0, 15 * 1000); // Timer Set to 15 seconds.

        if (highPrecisionEnable) {

            if (mRecPlaybackTimer != null) {

                mRecPlaybackTimer.cancel();
                mRecPlaybackTimer = null;
            }
            mRecPlaybackTimer = new Timer();
            int currentPlayingVideoHeight = 0;
            if(mKapMediaPlayer != null) {
                currentPlayingVideoHeight = mKapMediaPlayer.getVideoHeight();
            }
            final int finalCurrentPlayingVideoHeight = currentPlayingVideoHeight;
            mRecPlaybackTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!videoPause)
                        mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(-1,mCurrentPosition, finalCurrentPlayingVideoHeight);
                }
            }, 0, 1 * 1000); // 1000 ms
        }
    }

    private void initKapVideoView() {
        Log.i(TAG, "initKapVideoView: mediaPlayer: " + mKapMediaPlayer);
        mMediaKapTextureView = (TextureView) getView().findViewById(R.id.kpoint_media_kap_textureview);
        mPresenterKapTextureView = (TextureView) getView().findViewById(R.id.kpoint_presenter_kap_textureview);
        mPresenterKapTextureView.setOpaque(false);

        mSurfaceTextureListenerForPresenterKap = createSurfaceTextureListener();
        mSurfaceTextureListenerForWebKap = createSurfaceTextureListener();
        if (mKapSurfaceTexture != null) {

            Method m = null;
            try {
                m = mPresenterKapTextureView.getClass().getMethod(
                        "setSurfaceTexture", SurfaceTexture.class);
                if (m != null) {
                    m.invoke(mPresenterKapTextureView, mKapSurfaceTexture);
                }
            } catch (Exception e) {
                Log.e(TAG, "initKapVideoView: error loading video: ", e );
            }
        }
        mMediaKapTextureView.setSurfaceTextureListener(mSurfaceTextureListenerForWebKap);
        mPresenterKapTextureView.setSurfaceTextureListener(mSurfaceTextureListenerForPresenterKap);

    }

    private void initKapsuleSearchHelper() {

        if (mKapViewSession.isDownloadedKapsule()) {
            return;
        }
        String mKvToken = null;
        if (mAccessCode != null) {
            mKvToken = mKapViewSession.getKapPlaybackInfo().getKvtok();
        }
        artifactHelper.initKapsuleSearchHelper(mKvToken,searchView,this);
    }


    private void initKeepSessionAliveTimer() {

        Log.i(TAG, "initKeepSessionAliveTimer# initializing session timer for video view");
        if (mkeepSessionAliveTimer != null) {

            mkeepSessionAliveTimer.cancel();
            mkeepSessionAliveTimer = null;
        }

        mkeepSessionAliveTimer = new Timer();
        mkeepSessionAliveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Keep session alive;
                KPointAnalyticsManager.getInstance().touchKPointSessionID(sessionId);
            }
        }, 0, 90 * 1000);
    }


    private void initModVideoView() {
        Log.i(TAG, "initModVideoView: called");
        mModTextureView = (TextureView) getView().findViewById(R.id.kpoint_mod_textureview);
        mModVideoViewLayoutParams = (FrameLayout.LayoutParams) mModTextureView.getLayoutParams();
        mModSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.i(TAG, "onSurfaceTextureAvailable: mod media player");
                mModSurfaceTexture = surface;
                prepareModMediaPlayer();

                if (mKapTile.isDownLoaded_flag()) {
                    return;
                }
                mModMediaPlayer.setSurface(new Surface(mModSurfaceTexture));
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.i(TAG, "onSurfaceTextureDestroyed: mod media player");
                mModSurfaceTexture = surface;
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.v(TAG, "onSurfaceTextureSizeChanged: mod media player");
                mModSurfaceTexture = surface;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                mModSurfaceTexture = surface;

            }
        };

        if (mModSurfaceTexture != null) {

            try {
                Method m = mModTextureView.getClass().getMethod(
                        "setSurfaceTexture", SurfaceTexture.class);
                m.invoke(mModTextureView, mModSurfaceTexture);
            } catch (Exception e) {
                Log.e(TAG, "initModVideoView: setting method", e);
            }
        }
        mModTextureView.setSurfaceTextureListener(mModSurfaceTextureListener);

    }


    private void initScreenInfo(boolean isResidual) {

        if (isResidual) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displaymetrics);

            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
        }


        int kapAspectRatioX = 16;
        int kapAspectRatioY = 9;
        int modAspectRatioX = 16;
        int modAspectRatioY = 9;

        modifyVideoLayoutAspectRatio(mPresenterPane, kapAspectRatioX, kapAspectRatioY);

        // set webblocks aspect ratio for the other pane.
        if (mPresenterPane == 0) {
            modifyWebblocksAspectRatio(1, modAspectRatioX, modAspectRatioY);
        } else if (mPresenterPane == 1) {
            modifyWebblocksAspectRatio(0, modAspectRatioX, modAspectRatioY);
        }


    }

}
