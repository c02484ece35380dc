package com.renrerel.android.kapsule.view.ui.fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.LiveEvent;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
        IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener,
        IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
        View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener,
        IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener,
        OnResolutionSelect , GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();
    private Kapsule mKapTile = null;
    private String mKapsuleId=null;
    private LiveEvent mKapLive = null;
    private TextureView mModTextureView;
    private TextureView mMediaKapTextureView;


    private KapsuleMediaPlayer mKapMediaPlayer = null;
    private MediaPlayer mModMediaPlayer = null;
    private IKapsuleViewSession mKapViewSession;

    private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;

    private KapsuleTimeLine mCurrentKapsuleTimeline;

    private Boolean isSeekingKap;

    // interconnected objects
    private IKapsuleStateManager mKapsuleStateManager;
    private KapsuleViewArtifactsHelper artifactHelper;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;

    private ImageButton mPlayPauseButton;
    private ImageButton mKpointFullscreenImagebutton;
    private GestureDetector mGestureDetector;

    private boolean isKapsuleEnded;

    private boolean isRightPaneTV;
    private String mKapViewSource;
    private String mChannelName;
    private int mPlaylistID;
    private int mPresenterPane;
    private String mAccessCode;
    private int mCurrentSearchIndex;
    private Boolean isKapsuleResumed;
    private boolean dismissActivityOnBackground;
    private int currentOrientation;
    private long mCurrentPosition;
    private long recPlaybackOffsetFrom;

    private IMauManager mauManager;

    Handler kapsuleHandler;
    Handler liveTickHandler;
    Handler liveRefreshHandler;

    private IKapsuleViewFragmentListener mKapViewFragmentListener;
    private CardView highlightCardView;
    SearchView searchView;
    private boolean isVideoReport;
    private RelativeLayout kpoint_kapsule_view_setting_layout;

    private IKPointKapsuleListListener ikPointKapsuleListListener;
    private LinearLayout coverLayout;
    private boolean highPrecisionEnable;
    private ArrayList<String> userSavedList;

    @Override
    public void onSendReportSuccess() {

        Log.i(TAG, "onSendReportSuccess() :  Report Sent");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Report sent", Toast.LENGTH_LONG).show();
                if(isVideoReport){
                    kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
                    BaseKLibUtil.hideKeyboard(getActivity());
                }else {

                    getActivity().finish();
                }
            }
        });
    }

    public void onShowNext() {
        mKapViewFragmentListener.onShowNext();
    }

    public void onShowPrevious() {
        mKapViewFragmentListener.onShowPrevious();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: stopping kapsuleViewFragment");
        try {
            KPointStorageManager.getInstance(mContext).removeUnzippedPackage(mKapTile);
            Log.i(TAG, "onStop : removed unzipped kapsule");
        }catch (Exception e){
            Log.e(TAG, "onStop : could not remove unzipped kapsule : ", e);
        }
        int currentOrientationFull = getOrientation();

        if ((currentOrientationFull == currentOrientation)&& dismissActivityOnBackground){
                getActivity().getIntent().putExtra("destroyActivity", true);
            }  else { getActivity().getIntent().putExtra("destroyActivity", false);
        }
        kapsuleHandler.removeCallbacksAndMessages(null);
        liveTickHandler.removeCallbacksAndMessages(null);
        liveRefreshHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onTimeUpdate() {
        if(isSeekingKap)
            return;
        runOnUiThread(getRunnableForUpdatingUI());
    }

    @Override
    public void onTimelineAppeared(KapsuleTimeLine kapsuleTimeLine, int slidePosition) {
        Log.v(TAG, "onTimelineAppeared: time: " + kapsuleTimeLine.getTimestamp() + " index: " + slidePosition);

        mCurrentKapsuleTimeline = kapsuleTimeLine;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleWebblock(mCurrentKapsuleTimeline);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.v(TAG, "onTouch#view: " + view);
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onTranscriptAppeared(KapsuleTranscript transcript, int slidePosition) {
        if (transcript == null || transcript.getText() == null || transcript.getText().length() == 0) {
            Log.v(TAG, "null or empty transcript received");
            return;
        }
        Log.v(TAG, "onTranscriptAppeared: time: " + transcript.getRel_offset()  + " index: " + slidePosition);
        toggleTranScriptSubtitles(transcript);
        artifactHelper.onTranscriptAppeared(transcript,slidePosition);
    }

    @Override
    public void onUserSavedListSuccess(String responseString, String extra) {

        try {
            JSONArray jsonArray = new JSONArray(responseString);

             userSavedList = new ArrayList<>();

            for(int i=0; i<jsonArray.length(); i++){
                userSavedList.add(String.valueOf(jsonArray.get(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onUserSavedToListSuccess(JSONObject jsonObject) {
        Toast.makeText(mContext.getApplicationContext(), "Video added to list successfully.", Toast.LENGTH_LONG).show();

        try {
            userSavedList.add(jsonObject.getString("listname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: called");
        super.onViewCreated(view, savedInstanceState);
        if (mKapsuleId != null && mKapTile == null) {
            mKapTile = new Kapsule();
            mKapTile.setKapsule_id(mKapsuleId);
        }
        searchView = (SearchView) view.findViewById(R.id.kpoint_kap_view_action_search1);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                moveArtifactHelperToTopOrBottom(0);
                highlightCardView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                searchView.setLayoutParams(layoutParams);
                highlightCardView.setVisibility(View.GONE);
            }
        });
        TextView searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchText.setHint("Search");
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(Color.WHITE);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.ic_search_vega);
        getResources().getIdentifier("android:id/search_close_btn", null, null);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_times);
        if (mKapViewSession == null) {
            Log.i(TAG, "onViewCreated: creating new kapsule view session" + mKapTile.getDisplayname());
            mKapViewSession = KapsuleViewManager.getInstance()
                    .initKapsuleViewSession(mKapTile, mKapViewSource, mChannelName, mPlaylistID, mAccessCode, this, mContext);
        }
        if (artifactHelper == null) {
            artifactHelper = new KapsuleViewArtifactsHelper(mContext, mKapViewSession, this, mauManager);
            mKapViewSession.setKapsuleArtifactListener(artifactHelper);
            mKapTimelineSyncHelper = new KapsuleViewTimelineSyncHelper(this);
        }
        artifactHelper.setView(getView());
        initViews();
        new Rational(16, 9);
        mKapsuleStateManager = mKapViewSession.getKapsuleStateManager();
        mKapsuleStateManager.resetKapsuleStateManager();
        highPrecisionEnable = mauManager.getKPointSettingsMgr().getDomainPreferences().getHigh_precision_enabled() == 1;
        setKapsuleObjectStateListener(mKapsuleStateManager);
        if (!mKapTile.isKapsuleViewSupportedInApp()) {
            BaseKLibUtil.showYouTubeKapsuleError(getActivity(), mKapViewSession.getKapsule());
            return;
        }
        if (getLiveFlag().equals("LIVE_EVENT")) {
            final KapsuleViewArtifactsHelper helper = artifactHelper;
            // reload the live artifacts every 15 seconds
            liveRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    liveRefreshHandler.postDelayed(this, 15000L);
                    helper.getKapsuleArtifacts(getLiveFlag());
                }
            }, 15000L);
            checkForLiveState();
            mKapViewSession.createArtifactManager();
        } else {
            mKapViewSession.prepareForKapsulePlayback();
        }
        mKapLive = mKapViewSession.getKapsule().getLiveEvent();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKpointFullscreenImagebutton.setEnabled(true);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    public void openLinkInBrowser(String url, boolean isKapsule) {
        if(isKapsule){
            Kapsule kapsule = new Kapsule().withKapsule_id(url);
            ikPointKapsuleListListener.onPlayKapsule(kapsule, "dir",null,-1,null,null,-1,false,0,null,null);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    public void openSearchInKapsule(List<SearchInKapsuleObject> searchInKapsuleObjectList, int searchIndex, Boolean seek) {
        Log.v(TAG, "openSearchInKapsule#called");
        if (searchInKapsuleObjectList.size() > searchIndex && searchIndex != -1) {
            SearchInKapsuleObject openSearchInKapsule = searchInKapsuleObjectList.get(searchIndex);
            if (seek) {
                int pausedOffset = openSearchInKapsule.getRel_offset();
                seekKapVideoView(pausedOffset);
                mCurrentSearchIndex = searchIndex;
            }
        }
        artifactHelper.setSearchInKapObjectList(searchInKapsuleObjectList);
        artifactHelper.selectSearchView();
        int searchPosition = -1;
        renderSearchInKapsuleUIComponents(searchPosition);
        mKapViewSession.toggleUserInitiatedPause(false);

    }

    public void pauseKapsule() {
        Log.i(TAG, "pauseKapsule: pausing kapsule");
        for (Object object : mKapsuleStateManager.getRegisteredObjects()) {
            Boolean isContainObjectInWaitState = mKapsuleStateManager.isObjectWait(object);
            if (isContainObjectInWaitState == null || isContainObjectInWaitState == true) {
                continue;
            }
            if (object instanceof IMediaSession) {
                    IMediaSession mediaSessionObject = (IMediaSession) object;
                    mediaSessionObject.pause();
            } else if (object instanceof TextureView) {

                    TextureView videoObject = (TextureView) object;
                    if (videoObject == mMediaKapTextureView) {

                        //pause kapsule primary video
                        if(mKapMediaPlayer.isPlaying()) {
                            mKapMediaPlayer.pause();
                        }
                    }
                    else if (videoObject == mModTextureView) {

                        // pausing mod mediaplayer
                        if(mModMediaPlayer.isPlaying())
                            mModMediaPlayer.pause();
                    }

            } else if(object instanceof VideoView){

                VideoView kvideoObject = (VideoView) object;
                if(kvideoObject.isPlaying()){
                    kvideoObject.pause();
                }
            }
        }
        mPlayPauseButton.setImageResource(R.drawable.ic_play_circle);
        mPlayPauseButton.post(new Runnable() {
            @Override
            public void run() {
                mPlayPauseButton.setSelected(true);
            }
        });
    }

    public void performLayoutSwitch() {
        Log.i(TAG, "performLayoutSwitch: presenterPane: " + mPresenterPane);

        Integer aspectWidth = 16, aspectHeight = 9;
        if (mPresenterPane == 1) {
            mPresenterPane = 0;
            modifyVideoLayoutAspectRatio(0, aspectWidth, aspectHeight);
            modifyWebblocksAspectRatio(1, aspectWidth, aspectHeight);
        } else {
            mPresenterPane = 1;
            modifyWebblocksAspectRatio(0, aspectWidth, aspectHeight);
            modifyVideoLayoutAspectRatio(1, aspectWidth, aspectHeight);
        }
    }

    public void playKapsule() {
        Log.i(TAG, "playKapsule: playing kapsule");

        if (mKapsuleStateManager.isKapsuleReady()) {

            for (Object object : mKapsuleStateManager.getRegisteredObjects()) {

                if (object instanceof IMediaSession) {
                        IMediaSession mediaSessionObject = (IMediaSession) object;
                        mediaSessionObject.resume();
                } else if (object instanceof TextureView) {

                        TextureView videoObject = (TextureView) object;
                        if (videoObject == mMediaKapTextureView) {

                            //play kapsule primary video
                            Log.i(TAG, "playKapsule: going to play kapsule");
                            playKapVideo(mKapMediaPlayer);
                        }
                        else if (videoObject == mModTextureView) {

                            if( mKapTile.isDownLoaded_flag() == false )
                                playModVideo(mModMediaPlayer);

                        }

                }
            }
        }
        mPlayPauseButton.setImageResource(R.drawable.pause_circle);
        mPlayPauseButton.post(new Runnable() {
            @Override
            public void run() {
                mPlayPauseButton.setSelected(false);
            }
        });
    }

    public void renderKapsuleInfo(Kapsule kapsule) {
        if(isAdded()&&kapsule!=null) {
            setActionBarTheme();
            mActionBar.setTitle("");
            mActionBar.hide();
        }else Log.e(TAG, "renderKapsuleInfo: kapsule view fragment is not yet added to the activity");
    }

    public void renderVideoPaneForResume() {
        if( KapsuleUtil.isVideoOnlyKapsule( mKapViewSession.getKapsuleMetaInfo() )== true) {

               isRightPaneTV = false;
                shiftVideoView(true);

        }
        else if(mKapViewSession.getKapsuleTimeline()!=null && mKapViewSession.getKapsuleTimeline().size() > 0 && KapsuleViewUtil.getMediaTypeFromString((String)((KapsuleTimeLine) mKapViewSession.getKapsuleTimeline().get(0)).getMedia().get(0)) == KapsuleViewUtil.MediaType.Video){

                isRightPaneTV = false;
                shiftVideoView(true);

        }
        if( KapsuleUtil.isSinglePaneKapsule(mKapViewSession.getKapsuleMetaInfo(),mKapViewSession.getKapsuleTimeline()) == true) {

            isRightPaneTV = false;
        }
    }

    public void rotateOrientation() {
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        switch (currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                rotateToPortrait();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                rotateToLandscape();
                break;
            default:
                rotateToLandscape();
                break;

        }
    }

    public void seekKapVideoView(int offset) {
        if (mKapMediaPlayer == null) {

            return;
        }
        if (!isKapsuleEnded) {
            if (isKapsuleResumed) {
                Log.i(TAG, "seekKapVideoView: seeking to: " + offset);
                isSeekingKap = true;
                int videoHeight = 0;
                try {
                    if (mKapMediaPlayer.isPlaying()) {
                        mKapMediaPlayer.pause();
                    }
                    mKapViewSession.getKapsuleViewAnalyticsManager().setKapsuleBeginTime((long) offset);
                    if (mKapMediaPlayer != null) videoHeight = mKapMediaPlayer.getVideoHeight();
                    mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(recPlaybackOffsetFrom, mCurrentPosition, videoHeight);
                    recPlaybackOffsetFrom = offset;
                    Log.i(TAG, "seekKapVideoView: showing dialog");
                    toggleProgressViewDialog(true);
                    mKapMediaPlayer.seek(offset);
                    Map<String, Object> dataToSend = new HashMap<>();
                    dataToSend.put("seek", offset);
                    mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, "seek", dataToSend);
                } catch (IllegalStateException exception) {
                    Log.e(TAG, "seekKapVideoView: ", exception);
                }
            }
        }
    }

}
