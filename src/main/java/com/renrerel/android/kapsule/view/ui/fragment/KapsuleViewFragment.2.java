package com.renrerel.android.kapsule.view.ui.fragment;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.requests.LiveKapsuleStreamsRequest;
import com.renrerel.android.kapsule.view.requests.LiveKapsuleUpdateRequest;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class KapsuleViewFragment to render Kapsule into it.
 */
public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
        IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener,
        IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
        View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener,
        IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener,
        OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {
    private static final String TAG = KapsuleViewFragment.class.getName();
    private File downloadDirectory;
    private DatabaseProvider databaseProvider;
    private KapsuleTimeLine mCurrentKapsuleTimeline;
    private Kapsule mKapTile = null;
    private String mKapsuleId = null;
    private KapsuleMediaPlayer mKapMediaPlayer = null;
    private MediaPlayer mModMediaPlayer = null;
    private TextureView mMediaKapTextureView;
    private TextureView mPresenterKapTextureView;
    private IKapsuleViewSession mKapViewSession;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;
    private IKapsuleStateManager mKapsuleStateManager;
    private MediaOnDemandHelper mModHelper;
    private Boolean isSeekingKap;
    private long mCurrentPosition;
    private List<TextView> mAnnotations;
    private LKapsuleAnnotationsViewer mAnnotationsViewer;
    private KapsuleViewArtifactsHelper artifactHelper;
    private boolean isKapsuleEnded;
    private boolean isVideoViewInLeftPane;
    private boolean isRightPaneTV;
    private IMauManager mauManager;
    private Boolean mIsAnnotationsPresent;
    private SurfaceTexture mKapSurfaceTexture;
    private Boolean mUserPaused;
    private int mPresenterPane;
    private TextureView mModTextureView;
    private Boolean isKapsuleResumed;
    private TextView mTranScriptTextView;
    private ImageView mZoomParentView;

    private String ownerName;
    private String kapTime;
    private String urlforState;
    private String urlForLiveTimer;
    Handler kapsuleHandler;
    private float[] calculateScaledXY(KapsuleAnnotation annotation) {
        float canvasYStart = 0;
        float[] rectPointsMasked = new float[4];

        if (null == mZoomParentView || null == mZoomParentView.getDrawable()) {
            return rectPointsMasked;
        }

        Drawable zoomImageViewDrawable = null;
        // use drawable bounds to compute zoom image view width and height
        zoomImageViewDrawable = mZoomParentView.getDrawable();
        final Rect bounds = zoomImageViewDrawable.getBounds();
        float zoomImageViewHeight = bounds.height();
        float zoomImageViewWidth = bounds.width();

        float canvasHeight = mZoomParentView.getMeasuredHeight();
        float canvasWidth = mZoomParentView.getMeasuredWidth();

        if (annotation.getAnnotation_type().equalsIgnoreCase("ZOOM")) {

            float scaledHeight = (zoomImageViewHeight * canvasWidth) / zoomImageViewWidth;

            canvasYStart = (canvasHeight - scaledHeight) / 2;
            float canvasX = 0, canvasY = 0, canvasW = 0, canvasH = 0;
            Object xy = annotation.getZoom_xy();
        // if annotation type is zoom
            JSONObject zoomProps = null;
            try {
                zoomProps = new JSONObject(xy.toString());
            } catch (JSONException ignored) {
                Log.d(TAG, "Calculate scaled xy : zoom properties not found.");
            }
            try {
               canvasX =  (float) (zoomProps.getDouble("x") * zoomImageViewWidth);
                canvasY = (float) (zoomProps.getDouble("y") * zoomImageViewHeight);
                canvasW = (float) (zoomProps.getDouble("w") * canvasWidth);
                canvasH =  (float) (zoomProps.getDouble("h") * canvasHeight);
            } catch (JSONException je) {
                Log.d(TAG, "zoom properties found but could not be read");
            }
            canvasX = (canvasWidth * canvasX) / zoomImageViewWidth;
            canvasY = (scaledHeight * canvasY) / (zoomImageViewHeight + canvasYStart);
            rectPointsMasked[0] = canvasX;
            rectPointsMasked[1] = canvasY + canvasYStart;
            rectPointsMasked[2] = canvasH;
            rectPointsMasked[3] = canvasW;
        }else{
            rectPointsMasked[0] = (float) (canvasWidth * annotation.getX());
            rectPointsMasked[1] = (float) (canvasHeight * annotation.getY());
        }
        return rectPointsMasked;
    }
    /**
     * Requests the live kapsule streams and state, then polls the state every 15 seconds.
     */
    private void checkForLiveState() {

        LiveKapsuleUpdateRequest liveKapsuleUpdateRequest = new LiveKapsuleUpdateRequest(this);
        LiveKapsuleStreamsRequest liveKapsuleStreamsRequest = new LiveKapsuleStreamsRequest(this);

        try {
            urlforState = this.kPointConfig.getKPointRESTUrlManager().getkPointLiveKapsuleUpadteUrl(mKapsuleId);
            urlForLiveTimer = this.kPointConfig.getKPointRESTUrlManager().getkPointLiveKapsuleStreamsUrl(mKapsuleId);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

        if(urlforState == null || urlforState.length() == 0 ||
                urlForLiveTimer == null || urlForLiveTimer.length() == 0) {
            Log.e(TAG, "getKapsuleInfo(): url string is null");
            try {
                throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
            } catch (KPointApiException e) {
                e.printStackTrace();
            }
        }

        liveKapsuleStreamsRequest.submitRequest(this.kPointConfig, urlForLiveTimer, null,
                "kv-req", Request.Priority.HIGH);
        liveKapsuleUpdateRequest.submitRequest(this.kPointConfig, urlforState, null,
                "kv-req", Request.Priority.HIGH);

        kapsuleHandler.postDelayed(new Runnable() {
            public void run() {
                kapsuleHandler.postDelayed(this, 15000);
                liveKapsuleUpdateRequest.submitRequest(kPointConfig, urlforState, null,
                        "kv-req", Request.Priority.HIGH);
            }
        }, 15000);

    }
    /**
     * Prepares the top layout params for the given action bar visibility.
     *
     * @param visible
     *         whether the ActionBar is shown
     */
    private void changeActionbarVisibility(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        RelativeLayout.LayoutParams topLottieParams = null;
        float density = getResources().getDisplayMetrics().density;
        topLottieParams = new RelativeLayout.LayoutParams((int) (130 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        topLottieParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        topLottieParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        getActivity().getWindow();
        if (!visible)
            mActionBarView.getHeight();

        if (!visible || getLiveFlag().equals("LIVE_EVENT"))
            topLottieParams.setMargins(30, 10, 0, 0);

    }
    /**
     * Switches to a 16:9 video layout when the presenter pane holds the video
     * of a kapsule that is not single pane.
     */
    private void checkAndRenderIfPrimaryPaneIsVideo() {
        if (mPresenterPane == 0
                && !KapsuleUtil.isSinglePaneKapsule(mKapViewSession.getKapsuleMetaInfo(), mKapViewSession.getKapsuleTimeline())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenterPane = 0;
                    //a video kapsule needs to be 16:9 in both left and right pane.
                    modifyWebblocksAspectRatio(1, 16, 9);
                    modifyVideoLayoutAspectRatio(0, 16, 9);
                    if ((mCurrentKapsuleTimeline == null) || (mCurrentKapsuleTimeline.getMedia().size() == 1)) {
                        performLayoutSwitch();
                    }
                }
            });
        }
    }
    /**
     * Runs a search in the kapsule for the "search" extra of the activity intent, then removes the extra.
     */
    private void checkAndSearchTerm() {
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("search")) {
            String searchTerm = getActivity().getIntent().getStringExtra("search");
            if (searchTerm == null) {
                return;
            }
            artifactHelper.getKapsuleSearchHelper().performSearchInKapsule(searchTerm);
            getActivity().getIntent().removeExtra("search");
        }
    }
    /**
     * returns a surfaceTextureListener to check available or removed surfaceTexture for video
     */
    private TextureView.SurfaceTextureListener createSurfaceTextureListener() {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable: for kap media player");
                mKapSurfaceTexture = surface;
                if (mKapMediaPlayer != null)
                    mKapMediaPlayer.setSurfaceToMediaPlayer(new Surface(mKapSurfaceTexture));
                Log.d(TAG, "onSurfaceTextureAvailable: isVideoViewInLeftPane: " + isVideoViewInLeftPane + " isRightPaneTV : " + isRightPaneTV);
                if (isRightPaneTV) {
                    showKapVideoViewLayout();
                    mMediaKapTextureView.setVisibility(View.GONE);
                    mPresenterKapTextureView.setVisibility(View.VISIBLE);
                } else {
                    mMediaKapTextureView.setVisibility(View.VISIBLE);
                    mPresenterKapTextureView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.v(TAG, "onSurfaceTextureSizeChanged: for kap media player");
                mKapSurfaceTexture = surface;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.i(TAG, "onSurfaceTextureDestroyed: for kap media player");
                mKapSurfaceTexture = surface;
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                mKapSurfaceTexture = surface;
            }
        };
    }
    /**
     * Do mAnnotations check and hide them.
     */
    private void doAnnotationsCheck() {
        if (mAnnotations == null)
            return;

        /// clear all the previous mAnnotations
        for (int i = 0; i < mAnnotations.size(); i++) {
            final TextView annotation = mAnnotations.get(i);
            //ensure running on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    annotation.setVisibility(View.GONE);
                }
            });

        }
        mAnnotations = new ArrayList<>();
    }
    /**
     * Do kapsule seek now.
     *
     * @param position
     *         pos to seek
     */
    private void doKapsuleSeek(int position) {
        Log.i(TAG, "doKapsuleSeek: seeking kapsule to position:" + position);

        if (!isKapsuleEnded && isKapsuleResumed) {
            mUserPaused = false;

            isSeekingKap = true;

            mCurrentPosition = position;

            Set<Object> registeredObjects = mKapsuleStateManager.getRegisteredObjects();
            //seek MOD
            if (mKapViewSession.getKapsuleMetaInfo().isMSPresent() && !mKapViewSession.isDownloadedKapsule()) {
                MediaClipInfo mediaClipInfo = mKapViewSession.getKapsuleMetaInfo().getMSMediaInfo().getObjectForTime((long) position);
                if (mModMediaPlayer != null && mModMediaPlayer.isPlaying())
                    mModMediaPlayer.pause();
                //if no MOD is in the current position..remove the object!
                if (mediaClipInfo == null) {
                    Log.i(TAG, "doKapsuleSeek: Removing MOD from state manager");
                    mKapsuleStateManager.removeObjectFromStateCheck(mModMediaPlayer);
                    mKapsuleStateManager.removeObjectFromStateCheck(mModTextureView);
                    if (mModMediaPlayer != null) {
                        if (mModMediaPlayer.isPlaying())
                            mModMediaPlayer.stop();
                        mModMediaPlayer.release();
                        mModMediaPlayer = null;
                        prepareModMediaPlayer();
                        if(mModHelper != null)
                        mModHelper.setRecentModMediaClipInfo(null);
                    }
                }
                //MOD of different clip info is to be shown
                else if (mediaClipInfo != mModHelper.getRecentModMediaClipInfo()) {
                    if (mModMediaPlayer != null) {
                        if (mModMediaPlayer.isPlaying())
                            mModMediaPlayer.stop();
                        mModMediaPlayer.release();
                        mModMediaPlayer = null;
                        prepareModMediaPlayer();
                    }
                }
            }

            for (Object object : registeredObjects) {
                Boolean isObjectSeek = mKapsuleStateManager.isObjectSeek(object);

                if (isObjectSeek != null && isObjectSeek == false) {
                    if (object instanceof IMediaSession) {
                        Map<String, Object> stateMap = new ConcurrentHashMap<>();
                        stateMap.put("seek", position);
                        mKapsuleObjectStateListener.onStateChanged(object, "seek", stateMap);
                        ((IMediaSession) object).seek(position);
                    } else if (object instanceof TextureView) {
                        //seek Kap video view
                        if (object == mMediaKapTextureView) {
                            if (mKapMediaPlayer.currentTime() != position) {
                                seekKapVideoView(position);
                            }
                        }
                        ///seek Mod video view
                        else if (object == mModTextureView && !mKapTile.isDownLoaded_flag() && mModMediaPlayer.getCurrentPosition() != position) {
                            seekModVideoView(position);
                        }
                    }
                }
            }

            mTranScriptTextView.post(new Runnable() {
                public void run() {
                    mTranScriptTextView.setVisibility(View.GONE);
                }
            });

            //seek annotations to points where needed.
            if (mIsAnnotationsPresent) {
                mAnnotationsViewer.seek(position);
            }

        }

    }
    /**
     * @return the downloadDirectory
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {

            downloadDirectory = kPointConfig.getApplicationContext().getExternalFilesDir(null);

            if (downloadDirectory == null) {
                downloadDirectory = kPointConfig.getApplicationContext().getFilesDir();
            }
        }
        return downloadDirectory;
    }
    /**
     * @return the databaseProvider
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(kPointConfig.getApplicationContext());
        }

        return databaseProvider;
    }

    private String getOwnerName() {
        return ownerName;
    }

    private String getTime() {
        return kapTime;
    }



    private void getUserSavedListRequest(String code) {
        GetMySavedListRequest getMySavedListRequest = new GetMySavedListRequest(
                this, Request.Method.GET, "");
        String urlToGetStream = null;

        try {
            urlToGetStream = this.mauManager.getKPointConfig().getKPointRESTUrlManager().getKapsuleURL(code)+"/lists";
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        getMySavedListRequest.submitRequest(this.mauManager.getKPointConfig(), urlToGetStream, null, null);
    }

}
