package com.renrerel.android.kapsule.view.ui.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.LiveEvent;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.LiveStreams;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleBookmarksAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleSearchAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.PlaylistVideoEndAdapter;
import com.renrerel.android.kapsule.view.ui.helpers.EndScreenHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.android.kapsule.view.util.LiveEventUtil;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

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
        IKPointLiveKapsuleStreamsListener,
        IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {


    private static final String TAG = KapsuleViewFragment.class.getName();
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final long FLOATING_VISIBLE_DURATION = 5000; //5 seconds the view is visible from last operation.
    private DatabaseProvider databaseProvider;
    private File downloadDirectory;
    private Cache downloadCache;

    private com.android.volley.toolbox.NetworkImageView backdrop_image;
    private com.android.volley.toolbox.NetworkImageView coverImage;

    private boolean is_podcast = false;
    /**
     * Key for the apps WebBlock state.
     */
    private static final String KEY_APPS_WEBBLOCK_STATE = "KEY_APPS_WEBBLOCK_STATE";
    private static final int MILLISECOND = 1000;

    protected String fragmentTag;

    /**
     * KapTile for this fragment.
     */
    private Kapsule mKapTile = null;

    private LiveEvent mKapLive = null;

    /**
     * KapsuleID.
     */
    private String mKapsuleId = null;

    /**
     * Kapsule objects.
     */
    private KapsuleMediaPlayer mKapMediaPlayer = null;

    private MediaPlayer mModMediaPlayer = null;

    /**
     * The seekBar
     */
    private IndicatorSeekBar mSeekBar;

    /**
     * This boolean variable is used to check whether Kapsule seeking.
     */
    private Boolean isSeekingKap = false;

    /**
     * Kapsule State manager
     */
    private IKapsuleStateManager mKapsuleStateManager = null;

    private static final int DEFAULT_RATIO_WIDTH = 16;

    private static final int DEFAULT_RATIO_HEIGHT = 9;

    private static final int THREAD_POOL_COUNT = 1;
    private static final int PRIMARY_PANE = 0;
    private static final int SECONDARY_PANE = 1;

    //Constants t specify state of the player
    private static final boolean KAPSULE_PLAY = true;
    private static final boolean KAPSULE_PAUSE = false;

    private ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(THREAD_POOL_COUNT);
    private ScheduledFuture mKapsuleTickScheduledFuture;

    private TextureView mMediaKapTextureView;

    private TextureView mPresenterKapTextureView;

    private RelativeLayout mLiveKapsuleCommentLayout;

    /**
     * Kapsule Duration
     */
    private long mKapsuleDuration = 0;

    private long mCurrentPosition;


    /**
     * IKapsuleViewFragmentListener
     */
    private IKapsuleViewFragmentListener mKapViewFragmentListener;

    private IKapsuleViewSession mKapViewSession;

    /**
     * KapsuleViewer
     */
    private KapsuleViewer mKapsuleViewer;

    /**
     * KapsuleTimeline
     */
    private KapsuleTimeLine mCurrentKapsuleTimeline;

    /**
     * Annotation Layout that hold the views for annotations
     */
    private RelativeLayout mArtifactsLayout;

    private KapsuleViewArtifactsHelper artifactHelper;

    /**
     * Kapsule Related Kaps
     */

    private List<KPointContent> mRelatedKapsulesList = new ArrayList<KPointContent>();

    /**
     * ASViewer object for applicable Apps.
     */
    private ASViewer mAsViewer;

    /**
     * AppsShare Web Block.
     */
    private IWebblockViewer mAppshareWebblock;


    /**
     * Playback time views
     */
    private TextView mPlaybackTimerTextView;

    private TextView mRemaningPlaybackTimerTextView;

    /**
     * KapsuleAnnotationsViewer
     */
    private LKapsuleAnnotationsViewer mAnnotationsViewer;

    /**
     * MediaOnDemandHelper
     */
    private MediaOnDemandHelper mModHelper = null;

    /**
     * Options menu
     */
    private Menu mMenu;

    /**
     * GestureDetector to use in the view.
     */
    private GestureDetector mGestureDetector = null;

    /**
     * GestureListener that handles different gestures.
     */
    private KapsuleViewGestureListener mGestureListener = null;

    /**
     * boolean value that keeps track of end of Kapsule.
     */
    private boolean isKapsuleEnded = false;

    private boolean userActivityOnView = false;

    /**
     * Check whether video view is in the left pane
     */
    private boolean isVideoViewInLeftPane = false;

    private List<TextView> mAnnotations;

    /**
     * Check whether right pane is a TV or container
     */
    private boolean isRightPaneTV = true;
    /**
     * Channel name
     */
    private String mChannelName = null;

    /**
     * Playlist id, -1 by default.
     */
    private int mPlaylistID = -1;
    /**
     * Access code.
     */
    private String mAccessCode;

    /**
     * Annotations present or not
     */
    private Boolean mIsAnnotationsPresent = false;

    private Boolean isThirdParty=false;

    private int thirdPartyOffset=0;

    private boolean thirdPartyApp;

    private int mPresenterPane = SECONDARY_PANE;
    private int mDefaultPriPaneLeft = -1;
    private int mDefaultSecPaneLeft = -1;
    private int mSlidOutPaneLeft = -1;
    private ImageView mZoomParentView;
    private IViewZoomer mZoomCurrentView;
    private boolean mSlidoutState = false;
    /**
     * KapsuleViewManager EntryPoint*************************
     */
    private KapsuleViewManager.KapViewMode mKapViewMode;
    private String mKapViewSource;

    /**
     * Timers
     */
    private Timer mkeepSessionAliveTimer;
    private Timer mHeartbeatTimer;
    private Timer mDismissFloatingVTimer;

    private MenuItem mCommentsMenuItem;

    private Boolean mInSearchMode = false;
    private int mCurrentSearchIndex = -1;

    private boolean mInitializeSearchInKap;


    private LinearLayout mSeekbar_LinearLayout;

    private Boolean isKapsuleResumed = false;

    /**
     * Flag used to indicate whether the user paused or switch contexts.
     */
    private Boolean mUserPaused = false;

    private boolean showSearchLayout = true;

    /**
     * Variable for maintaining visibilty of seek layout.
     */
    protected boolean mIsFloatingVisible = false; //True: if the floating view is visible.
    private boolean dismissActivityOnBackground = true; //False: If process wants to be retained in background.
    private boolean isReplayingKap = false;

    /**
     * Slide Image View
     */
    private SlideView mSlideImageView;

    /**
     * Bookmarks views
     */
    private RelativeLayout mKapSearchLayout;
    private KapsuleBookmarksAdapter mKapArtBookmarksAdapter;

    private int mCurrBookmarkIndex;
    private List<KapsuleBookmark> mKapBookmarkList;
    private ImageButton mKpointFullscreenImagebutton;

    private boolean isPlaylistMode = false;
    private IMauManager mauManager;
    private TextView reportText;
    private ImageView sendReportForView;
    private RelativeLayout selecteResolutionForVideoLayout;
    private RelativeLayout playListLayout;
    private RecyclerView videoEndPlaylist;
    private PlaylistVideoEndAdapter playListEndAdapter;
    private EndScreenHelper mEndScreenHelper;
    RelativeLayout bookmarksLayout;
    RecyclerView bookmarksRecyclerView;
    private RelativeLayout hightlighLayout;
    private ImageView highlightImageView;
    NestedScrollView kapsuleSearchScrollView;
    View rootView;
    private TextView liveViewCount,liveTimeUpadte,liveStreamState;
    private LinearLayout liveCountLayout;
    private TextView recordingTextView;
    private RecyclerView videoResolutionRecycleView;
    private ResolutionListAdapter resolutionListAdapter;
    private ArrayList<Integer> resolutionList;
    private int mediaHeight;
    private LinearLayout coverLayout;
    private boolean downloadable;
    private LiveEventUpdate liveEventUpdate;
    ImageView closeHighlightImageView;
    ImageView downloadKapsuleImageView;
    private ImageView closeSettingBox;

    private IKPointKapsuleListListener ikPointKapsuleListListener;
    private CardView cancelDownloadResolutionCardView;
    private RecyclerView kapSearchAdapterForHeightLightRecycleView;
    private RecyclerView kapSearchAdapterForTranscriptRecycleView;


    private TextView playlistTitle;
    private ImageView sharePlaylist;
    private ImageView likePlaylist;
    private ImageView downloadPlaylist;
    private ImageView expandPlaylist;
    private RelativeLayout expandedViewOfPlaylist;
    private ImageView collapsPlaylist;
    private TextView playListTitle;
    private RecyclerView playlistRecyclerView;
    private Playlist playlist;
    private List<KPointContent> playList;
    private VegaKapsuleMiniTileAdapater kapMiniTileAdapter;
    private ImageButton nextBookmarkButton;
    private ImageButton prevBookmarkButton;
    private ImageButton nextKapButton;
    private ImageButton prevKapButton;
    private RelativeLayout initialView;
    private boolean isOffline;
    private KapsuleSearchAdapter kapSearchAdapterForTranscript;
    private KapsuleSearchAdapter kapSearchAdapterForHeightLight;

    private IKapsuleObjectStateListener mKapsuleObjectStateListener;

    private boolean isKapsuleReadyToPlay = false;
    private boolean mIsVismarkBarVisible = false;
    private boolean onBackPress = false;
    private String liveflag = "NOT";
    Handler kapsuleHandler = new Handler();
    Handler liveTickHandler = new Handler();
    Handler liveRefreshHandler = new Handler();
    private LiveEventUtil.LiveEventStateEnum currentLiveState = LiveEventUtil.LiveEventStateEnum.LIVE_STATE_NOT_LIVE;
    private boolean firstvisit=false;
    private String urlforState;
    private String urlForLiveTimer;
    private LiveStreams liveStrams = new LiveStreams();
    private RelativeLayout speedLayout;
    private TextView speed05x;
    private TextView speed75x;
    private TextView speed1x;
    private TextView speed125x;
    private TextView speed15x;
    private TextView speed2x;

    private RelativeLayout transcriptLayout;
    private boolean toMute = true;
    private ImageView kpoint_kap_video_mute_button;
    private boolean closeSearchViewFirstTime = true;
    private TextView subtitleLangaugeTextView;
    private RelativeLayout closeCaptionLayout;
    private TextView mTranScriptTextView;
    private String isFromUrl = "nt";
    private NetworkImageView thumbnailForPodcast;
    private ImageButton mVizmarkToggle;
    private boolean isVideoReport = false;
    ListPopupWindow listPopupWindow;
    private ArrayAdapter arrayAdapter;
    private ImageButton kpoint_kap_video_seek_back_button;
    private ImageButton kpoint_kap_video_seek_forward_button;
    private RelativeLayout kpoint_kapsule_view_setting_layout;
    private List<SearchInKapsuleObject> transcriptSearchResult=new ArrayList<>();
    private List<SearchInKapsuleObject> highlightSearchResult=new ArrayList<>();
    private long recPlaybackOffsetFrom=0;

    private TextView rightDobletabText;
    private TextView leftDobletabText;
    private boolean highPrecisionEnable = true;
    private boolean videoPause = false;
    private long timeStart;

    private RelativeLayout mKapVideoViewLayout;

    private CardView highlightCardView;
    SearchView searchView;
    private View leftSideView;
    private View activityRootView;
    private View rightSideView;
    private int currentOrientation;
    private int screenWidth;
    private int screenHeight;
    private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;
    private RelativeLayout mMediaLayout;
    private boolean mContainsQuiz;
    private RelativeLayout mSearchOverlayLayout;

    private FrameLayout.LayoutParams mModVideoViewLayoutParams;
    private FrameLayout mPrimaryMediaPane;
    private ArrayList<String> products;
    private ImageButton mPlayPauseButton;
    private RelativeLayout mSeekBarFloatingLayout;
    private RelativeLayout mPlayerControlLayout;
    private NetworkImageView mThumbnailImageView;
    private TextureView.SurfaceTextureListener mModSurfaceTextureListener;
    private SurfaceTexture mModSurfaceTexture;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForPresenterKap;
    private TextureView.SurfaceTextureListener mSurfaceTextureListenerForWebKap;
    private TextureView mModTextureView;
    private SurfaceTexture mKapSurfaceTexture;
    private ArrayList<String> userSavedList;
    private MenuItem mShareKapsuleMenuItem;
    private MenuItem mDownloadKapsuleMenuItem;
    private int mKapVideoViewBufferedValue;
    private String kapName;
    private String ownerName;
    private String kapTime;
    private String kapDes;
    private Timer mRecPlaybackTimer;
    private static final int MOD_SEEK_OR_PLAY_THRESHOLD = 750;


    private void bringToFrontFloatingView(boolean isSeekOnly) {
        mPlayerControlLayout.bringToFront();
        mTranScriptTextView.bringToFront();
        if(mInSearchMode)
            toggleNextPrevBookmarksButtons(isSeekOnly);
        mSeekBarFloatingLayout.bringToFront();
    }

    private float[] calculateChangeInAnnotnPosition(final KapsuleAnnotation kapsuleAnnotation, TextView annotnView, float viewHeight)
    {
        float[] changeInPosition = new float[2];
        String horzPosition = kapsuleAnnotation.getHorizontal_pos();
        String vertPosition = kapsuleAnnotation.getVertical_pos();

        Log.v(TAG, "calculateChangeInAnnotnPosition: height of current ano :"+viewHeight);

        if(horzPosition.equalsIgnoreCase("TOP") && vertPosition.equalsIgnoreCase("LEFT"))
        {
            changeInPosition[0] = 0;
            changeInPosition[1] = 0;
        }
        else if(horzPosition.equalsIgnoreCase("TOP") && vertPosition.equalsIgnoreCase("CENTER"))
        {
            changeInPosition[0] = -100;
            changeInPosition[1] = 0;
        }
        else if(horzPosition.equalsIgnoreCase("TOP") && vertPosition.equalsIgnoreCase("RIGHT"))
        {
            changeInPosition[0] = -200;
            changeInPosition[1] = 0;
        }
        else if(horzPosition.equalsIgnoreCase("CENTER") && vertPosition.equalsIgnoreCase("LEFT"))
        {
            changeInPosition[0] = 0;
            changeInPosition[1] = -(viewHeight/2.0f);
        }
        else if(horzPosition.equalsIgnoreCase("CENTER") && vertPosition.equalsIgnoreCase("RIGHT"))
        {
            changeInPosition[0] = -200;
            changeInPosition[1] = -(viewHeight/2.0f);
        }
        else if(horzPosition.equalsIgnoreCase("BOTTOM") && vertPosition.equalsIgnoreCase("LEFT"))
        {
            changeInPosition[0] = 0;
            changeInPosition[1] = -viewHeight;
        }
        else if(horzPosition.equalsIgnoreCase("BOTTOM") && vertPosition.equalsIgnoreCase("CENTER"))
        {
            changeInPosition[0] = -100;
            changeInPosition[1] = -viewHeight;
        }
        else if(horzPosition.equalsIgnoreCase("BOTTOM") && vertPosition.equalsIgnoreCase("RIGHT"))
        {
            changeInPosition[0] = -200;
            changeInPosition[1] = -viewHeight;
        }
        return changeInPosition;
    }

    private String appendPolicyForCookies(String baseUrl)
    {
        Uri policyUri = Uri.parse(baseUrl);
        Set<String> policyParameters = policyUri.getQueryParameterNames();

        for(String policyParamKey:policyParameters)
        {
            String policyParamValue = policyUri.getQueryParameter(policyParamKey);
            baseUrl += "&k" + policyParamKey.replace("-","_") + "=" + policyParamValue;
        }
        return baseUrl;
    }

    private DataSource.Factory buildDataSourceFactory()
    {
        return mauManager.buildDataSourceFactory("");
    }

}
