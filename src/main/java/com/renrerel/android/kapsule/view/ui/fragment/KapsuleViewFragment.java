/*
 * Plays one kapsule inside a fragment and keeps every on-screen part in step with it. The fragment
 * builds the views, then creates a main media player (HLS or plain video) and, when the kapsule
 * needs one, a media-on-demand player. It registers its views and the slide and appshare sessions
 * with the session's state manager, whose ready, wait, seek and kontinue states decide when
 * playback runs. Once the kapsule is ready, a scheduled tick posts a UI runnable that reads the
 * player position, updates timers and the seekbar, and feeds the timeline sync helper, which calls
 * back here to switch panes, transcripts, bookmarks and annotations. Live events instead poll the
 * server every 15 seconds and drive the UI from the reported event and stream state. The setters
 * (setLive, setKapsule, the playlist setters) must run before onViewCreated, which reads them to
 * start the session.
 */
package com.renrerel.android.kapsule.view.ui.fragment;

import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_CLOSED;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_LIVE_PAUSED;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_LIVE_STREAMING;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_NOT_LIVE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.util.Util;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointAnalyticsManager;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.baseklib.pojos.LiveEvent;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.LiveStreams;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.OrientationUtils;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.core.KapsuleViewAnalyticsManager;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.core.KapsuleViewSession;
import com.renrerel.android.kapsule.view.exoplayer.HlsMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.VideoKapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;
import com.renrerel.android.kapsule.view.requests.LiveKapsuleStreamsRequest;
import com.renrerel.android.kapsule.view.requests.LiveKapsuleUpdateRequest;
import com.renrerel.android.kapsule.view.ui.R;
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
import com.renrerel.android.kapsule.view.ui.seekbar.OnSeekChangeListener;
import com.renrerel.android.kapsule.view.ui.seekbar.SeekParams;
import com.renrerel.android.kapsule.view.ui.util.KapsuleViewUIUtil;
import com.renrerel.android.kapsule.view.ui.util.PlaylistLibUtil;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum;
import com.renrerel.android.kapsule.view.util.LiveEventUtil;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Class KapsuleViewFragment to render Kapsule into it.
 * Kapsule view fragment involved in plugging in the Kapsule into player view, taking care of syncing
 * between Kapsule video and artifact time line and passing actions on to the artifact helper.
 * <class>KapsuleViewFragment</class>
 * <purpose>This class will act as UI for playing and viewing kapsule details, artifacts data</purpose>
 */
@SuppressWarnings("deprecation")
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
    /**
     * Created on first use by getDatabaseProvider and reused afterwards.
     */
    private DatabaseProvider databaseProvider;
    /**
     * Resolved on first use by getDownloadDirectory: the app's external files directory, or the
     * internal files directory when getExternalFilesDir returns null.
     */
    private File downloadDirectory;
    private Cache downloadCache;

    /**
     * Looked up only in playlist mode, where it shows the playlist thumbnail behind the playlist
     * header.
     */
    private com.android.volley.toolbox.NetworkImageView backdrop_image;
    /**
     * Shows the kapsule thumbnail in the cover layout until playback reaches kontinue; resetViews
     * clears its bitmap and the reference.
     */
    private com.android.volley.toolbox.NetworkImageView coverImage;

    /**
     * Set in onKapsuleReady when the kapsule properties contain "podcast"; isPodcastVideo reports
     * it.
     */
    private boolean is_podcast = false;
    /**
     * Key for the apps WebBlock state.
     */
    private static final String KEY_APPS_WEBBLOCK_STATE = "KEY_APPS_WEBBLOCK_STATE";
    private static final int MILLISECOND = 1000;

    /**
     * Holds the user-agent string that buildHttpDataSourceFactory writes here before creating its
     * factory.
     */
    protected String fragmentTag;

    /**
     * KapTile for this fragment.
     */
    private Kapsule mKapTile = null;

    /**
     * Filled in onViewCreated from the session kapsule's live event.
     */
    private LiveEvent mKapLive = null;

    /**
     * KapsuleID.
     */
    private String mKapsuleId = null;

    /**
     * Kapsule objects.
     */
    private KapsuleMediaPlayer mKapMediaPlayer = null;

    /**
     * Platform MediaPlayer for media-on-demand clips. It is released and replaced with a fresh,
     * unprepared instance whenever a clip ends or a seek leaves the current clip, and
     * prepareModMediaPlayer never creates it for downloaded kapsules.
     */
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

    /**
     * The scheduler below gets a single thread, so time-update ticks never overlap.
     */
    private static final int THREAD_POOL_COUNT = 1;
    /**
     * Values for mPresenterPane: the primary pane is the full-size media area, the secondary pane
     * is the small picture-in-picture box pinned to the bottom right.
     */
    private static final int PRIMARY_PANE = 0;
    private static final int SECONDARY_PANE = 1;

    //Constants t specify state of the player
    private static final boolean KAPSULE_PLAY = true;
    private static final boolean KAPSULE_PAUSE = false;

    /**
     * Runs the time-update tick that onKapsuleReady schedules with a fixed delay.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(THREAD_POOL_COUNT);
    /**
     * Handle to the repeating tick; onKapsuleReady cancels and replaces it, and onDestroy cancels
     * it.
     */
    private ScheduledFuture mKapsuleTickScheduledFuture;

    /**
     * Texture view that shows the main video inside the primary pane. The state manager also
     * tracks the main player's ready, wait and kontinue states under this object.
     */
    private TextureView mMediaKapTextureView;

    /**
     * Texture view that shows the main video inside the presenter video layout; initKapVideoView
     * makes it non-opaque.
     */
    private TextureView mPresenterKapTextureView;

    private RelativeLayout mLiveKapsuleCommentLayout;

    /**
     * Kapsule Duration
     */
    private long mKapsuleDuration = 0;

    /**
     * Last known playback position in milliseconds. The UI tick advances it, doKapsuleSeek sets
     * it, and analytics, the on-demand player logic and onPause read it.
     */
    private long mCurrentPosition;


    /**
     * IKapsuleViewFragmentListener
     */
    private IKapsuleViewFragmentListener mKapViewFragmentListener;

    /**
     * Owns metadata, timeline, state manager and analytics for the current kapsule. onViewCreated
     * creates it unless setKapViewSession injected one first; onDestroy resets and clears it only
     * after setBackPress(true).
     */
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

    /**
     * Owns the artifacts UI (bookmarks, search, polls, transcripts, vismarks). onViewCreated
     * creates it once unless setArtifactHelper supplied one.
     */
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

    /**
     * Shows the remaining time prefixed with a minus sign.
     */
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

    /**
     * Set by touches on the seek layout and seekbar. The hide timer reads and clears it, so a
     * touch postpones hiding the controls by one more period.
     */
    private boolean userActivityOnView = false;

    /**
     * Check whether video view is in the left pane
     */
    private boolean isVideoViewInLeftPane = false;

    /**
     * Text views currently shown for annotations. It is null until annotations load, and
     * doAnnotationsCheck replaces it with an empty list.
     */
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

    /**
     * When set, the next search result resumes playback and seeks to the first hit, then the flag
     * clears.
     */
    private Boolean isThirdParty=false;

    /**
     * Offset in milliseconds of the first search hit used for a third-party launch seek.
     */
    private int thirdPartyOffset=0;

    /**
     * Passed to postAnalytics when a downloaded kapsule is torn down.
     */
    private boolean thirdPartyApp;

    /**
     * Pane that currently holds the presenter video; performLayoutSwitch swaps it and the
     * aspect-ratio methods read it.
     */
    private int mPresenterPane = SECONDARY_PANE;
    /**
     * Default left edges of the panes, measured once in a global-layout callback in initViews. A
     * value of -1 means not measured yet, and resetValues restores -1 for each new view.
     */
    private int mDefaultPriPaneLeft = -1;
    private int mDefaultSecPaneLeft = -1;
    /**
     * Left edge used when the pane is slid out: the default plus three quarters of it, or plus one
     * seventh in landscape. For a default of 400 px that is 700 px in portrait and 457 px in
     * landscape.
     */
    private int mSlidOutPaneLeft = -1;
    /**
     * View whose drawable bounds calculateScaledXY maps annotation coordinates against;
     * toggleWebblock points it at the slide or appshare viewer.
     */
    private ImageView mZoomParentView;
    /**
     * View that receives startZoom and endZoom for ZOOM annotations.
     */
    private IViewZoomer mZoomCurrentView;
    /**
     * When true, the secondary-pane layout callback moves the video layout to the slid-out left
     * edge.
     */
    private boolean mSlidoutState = false;
    /**
     * KapsuleViewManager EntryPoint*************************
     */
    private KapsuleViewManager.KapViewMode mKapViewMode;
    /**
     * Source string; the value "local" marks offline playback, which hides menu search and related
     * items, disables downloading and shows a toast.
     */
    private String mKapViewSource;

    /**
     * Timers
     */
    private Timer mkeepSessionAliveTimer;
    /**
     * Sends progress analytics every ANALYTICS_SENDING_INTERVAL; completion and onDestroy cancel
     * it.
     */
    private Timer mHeartbeatTimer;
    /**
     * Hides the floating controls every 5 seconds unless playback is paused or the controls were
     * touched; initFloatingTimer restarts it.
     */
    private Timer mDismissFloatingVTimer;

    private MenuItem mCommentsMenuItem;

    /**
     * True while search markers are drawn on the seekbar; swipes then step through search hits
     * instead of bookmarks.
     */
    private Boolean mInSearchMode = false;
    /**
     * -1 means no search hit visited yet, and seekNextSearch and seekPrevSearch then start from
     * hit 0.
     */
    private int mCurrentSearchIndex = -1;

    private boolean mInitializeSearchInKap;


    private LinearLayout mSeekbar_LinearLayout;

    /**
     * Must be true for seekKapVideoView and doKapsuleSeek to do anything; it changes only through
     * setKapsuleResumed.
     */
    private Boolean isKapsuleResumed = false;

    /**
     * Flag used to indicate whether the user paused or switch contexts.
     */
    private Boolean mUserPaused = false;

    /**
     * Set to false after a search with no results, so the floating view keeps bookmark navigation
     * instead of search navigation.
     */
    private boolean showSearchLayout = true;

    /**
     * Variable for maintaining visibilty of seek layout.
     */
    protected boolean mIsFloatingVisible = false; //True: if the floating view is visible.
    /**
     * Cleared when the fullscreen button rotates the screen, so onStop does not flag the activity
     * for destruction; onKontinueKapsule sets it again.
     */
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

    /**
     * Index of the last bookmark the timeline reached; the next and previous bookmark buttons step
     * from it.
     */
    private int mCurrBookmarkIndex;
    /**
     * Set by onKapsuleBookmarksSuccess; showHightLight and bookmark taps index into it.
     */
    private List<KapsuleBookmark> mKapBookmarkList;
    private ImageButton mKpointFullscreenImagebutton;

    /**
     * Enables the playlist panels, the next and previous kapsule buttons and the end-of-video
     * strip. It must be set before initArtifacts runs.
     */
    private boolean isPlaylistMode = false;
    /**
     * Supplies configuration, the download tracker and data-source factories; newInstance assigns
     * it.
     */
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
    /**
     * Live-event views: viewer count, elapsed live time, and the status text shown when nothing is
     * streaming.
     */
    private TextView liveViewCount,liveTimeUpadte,liveStreamState;
    private LinearLayout liveCountLayout;
    private TextView recordingTextView;
    private RecyclerView videoResolutionRecycleView;
    private ResolutionListAdapter resolutionListAdapter;
    /**
     * Backing list of the resolution picker adapter; showResolutionScreen refills it in place.
     */
    private ArrayList<Integer> resolutionList;
    /**
     * Height of the media layout from the last aspect-ratio pass; in portrait,
     * moveArtifactHelperToTopOrBottom gives the artifacts panel this height.
     */
    private int mediaHeight;
    private LinearLayout coverLayout;
    private boolean downloadable;
    /**
     * Latest live poll response; handleLiveState reads the viewer count and HLS URL from it.
     */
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
    /**
     * Mode string. "LIVE_EVENT" switches the fragment to live handling, and setLive sets it; the
     * default is "NOT".
     */
    private String liveflag = "NOT";
    /**
     * Handlers bound to the looper of the thread that constructs the fragment: state polling, the
     * one-second live clock, and the live artifact refresh. onStop clears all three.
     */
    Handler kapsuleHandler = new Handler();
    Handler liveTickHandler = new Handler();
    Handler liveRefreshHandler = new Handler();
    /**
     * Last state applied by handleLiveState, so repeated polls with the same state return early or
     * only refresh the viewer count.
     */
    private LiveEventUtil.LiveEventStateEnum currentLiveState = LiveEventUtil.LiveEventStateEnum.LIVE_STATE_NOT_LIVE;
    /**
     * True once live playback has been prepared for the current streaming period; a pause resets
     * it so playback is prepared again.
     */
    private boolean firstvisit=false;
    private String urlforState;
    private String urlForLiveTimer;
    /**
     * Last streams response; its duration seeds the live clock.
     */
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
    /**
     * Set after a report is sent from the settings panel, so the report callbacks close the panel
     * instead of finishing the activity.
     */
    private boolean isVideoReport = false;
    ListPopupWindow listPopupWindow;
    private ArrayAdapter arrayAdapter;
    private ImageButton kpoint_kap_video_seek_back_button;
    private ImageButton kpoint_kap_video_seek_forward_button;
    private RelativeLayout kpoint_kapsule_view_setting_layout;
    /**
     * Search results split by artifact type: transcript hits (and any unrecognised type) here,
     * visual-mark hits in the list below.
     */
    private List<SearchInKapsuleObject> transcriptSearchResult=new ArrayList<>();
    private List<SearchInKapsuleObject> highlightSearchResult=new ArrayList<>();
    /**
     * Start of the playback range not yet reported to recPlaybackProgress; each report moves it to
     * the current position.
     */
    private long recPlaybackOffsetFrom=0;

    private TextView rightDobletabText;
    private TextView leftDobletabText;
    /**
     * Read from domain preferences in onViewCreated. When true, a one-second timer reports the
     * playback position; otherwise the heartbeat reports ranges.
     */
    private boolean highPrecisionEnable = true;
    /**
     * Checked by both progress timers; while it is true no playback progress is recorded.
     */
    private boolean videoPause = false;
    /**
     * Holds the time of onActivityCreated; onKapsuleReady replaces it with the elapsed
     * milliseconds and sends that as the startup time.
     */
    private long timeStart;

    private RelativeLayout mKapVideoViewLayout;

    private CardView highlightCardView;
    SearchView searchView;
    private View leftSideView;
    private View activityRootView;
    private View rightSideView;
    /**
     * Orientation seen in onActivityCreated; onStop compares it with the current orientation to
     * decide whether the activity should be destroyed.
     */
    private int currentOrientation;
    /**
     * Screen size in pixels, refreshed by initScreenInfo(true); both aspect-ratio methods size the
     * panes from it.
     */
    private int screenWidth;
    private int screenHeight;
    private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;
    private RelativeLayout mMediaLayout;
    /**
     * True when quizzes loaded; onKapsuleEnd then skips the listener's end callback once and
     * clears the flag.
     */
    private boolean mContainsQuiz;
    private RelativeLayout mSearchOverlayLayout;

    /**
     * Original layout params of the mod view, restored when reSizeModVideoView shows it after
     * shrinking it to 1x1.
     */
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
    /**
     * Latest surface texture from either main-video texture view. A player created later attaches
     * to it, and initKapVideoView reattaches it to a new view.
     */
    private SurfaceTexture mKapSurfaceTexture;
    private ArrayList<String> userSavedList;
    private MenuItem mShareKapsuleMenuItem;
    private MenuItem mDownloadKapsuleMenuItem;
    /**
     * Buffered length in milliseconds derived from the last buffering percentage; the heartbeat
     * turns it back into a percentage.
     */
    private int mKapVideoViewBufferedValue;
    private String kapName;
    private String ownerName;
    private String kapTime;
    private String kapDes;
    private Timer mRecPlaybackTimer;
    private static final int MOD_SEEK_OR_PLAY_THRESHOLD = 750;
    /**
     * Padding and fixed width in pixels of each annotation text view;
     * calculateChangeInAnnotnPosition assumes the 200 px width.
     */
    private static final int ANNOTN_CON_PADDING = 12;
    private static final int ANNOTN_MAX_WIDTH = 200;
    ImageView hlsOnlyIndicatorView;


    /**
     * Raises the control layout, transcript text and seek layout above the panes, seek layout last
     * so it ends up on top. Secondary-pane resizes call this so the small pane does not cover the
     * controls.
     */
    private void bringToFrontFloatingView(boolean isSeekOnly) {
        mPlayerControlLayout.bringToFront();
        mTranScriptTextView.bringToFront();
        // Bookmark navigation is only touched during search, with isSeekOnly passed through as the
        // enable flag.
        if(mInSearchMode)
            toggleNextPrevBookmarksButtons(isSeekOnly);
        mSeekBarFloatingLayout.bringToFront();
    }

    /**
     * Returns the x and y shift that moves an annotation box from its anchor point so the named
     * corner or edge sits on the anchor. The horizontal field holds the row (TOP, CENTER, BOTTOM)
     * and the vertical field the column (LEFT, CENTER, RIGHT). x shifts by 0, -100 or -200 for the
     * 200 px box width; y shifts by 0, half the box height or the full height. BOTTOM with RIGHT
     * on a 60 px box gives {-200, -60}. CENTER with CENTER and unmatched strings keep {0, 0}.
     */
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
            // Centre column: shift left by half the 200 px box width.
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
            // Centre row: lift the box by half its height so its middle sits on the anchor.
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

    /**
     * Appends every query parameter of the URL once more as "&k" plus the name, with hyphens
     * turned into underscores, "=" and the value. For "a.m3u8?x-y=1" the result is
     * "a.m3u8?x-y=1&kx_y=1". A URL without a query comes back unchanged, and values are written as
     * Uri.getQueryParameter decodes them.
     */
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

    /**
     * Data-source factory used for offline media sources; it delegates to the MAU manager with an
     * empty argument.
     */
    private DataSource.Factory buildDataSourceFactory()
    {
        return mauManager.buildDataSourceFactory("");
    }

    /**
     * Maps an annotation's normalized position into pixel space of mZoomParentView. Non-ZOOM
     * annotations fill only x and y. ZOOM annotations fill x, y, height, width in that order. With
     * no parent view or drawable all four values stay zero. Example for ZOOM: canvas 1000x700 and
     * drawable 1000x500 give scaledHeight 500 and canvasYStart 100; y=0.2 gives 100, then
     * 500*100/(500+100)=83.3, then 183.3 after the top margin.
     */
    private float[] calculateScaledXY(KapsuleAnnotation annotation) {
        float canvasYStart = 0;
        float[] rectPointsMasked = new float[4];

        if (null == mZoomParentView || null == mZoomParentView.getDrawable()) {
            return rectPointsMasked;
        }

        Drawable zoomImageViewDrawable = null;
        // use drawable bounds to compute zoom image view width and height
        zoomImageViewDrawable = mZoomParentView.getDrawable();
        // Drawable bounds give the image's own size, which can differ from the view's measured
        // size.
        final Rect bounds = zoomImageViewDrawable.getBounds();
        float zoomImageViewHeight = bounds.height();
        float zoomImageViewWidth = bounds.width();

        float canvasHeight = mZoomParentView.getMeasuredHeight();
        float canvasWidth = mZoomParentView.getMeasuredWidth();

        if (annotation.getAnnotation_type().equalsIgnoreCase("ZOOM")) {

            // Height the image takes when scaled to the canvas width; half the remaining canvas
            // height becomes the top letterbox margin in canvasYStart.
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
               // x and y are fractions of the drawable size, while w and h are fractions of the
               // canvas size.
               canvasX =  (float) (zoomProps.getDouble("x") * zoomImageViewWidth);
                canvasY = (float) (zoomProps.getDouble("y") * zoomImageViewHeight);
                canvasW = (float) (zoomProps.getDouble("w") * canvasWidth);
                canvasH =  (float) (zoomProps.getDouble("h") * canvasHeight);
            } catch (JSONException je) {
                Log.d(TAG, "zoom properties found but could not be read");
            }
            // Converts x from drawable pixels to canvas pixels; y is rescaled against the scaled
            // height and then shifted by the top margin.
            canvasX = (canvasWidth * canvasX) / zoomImageViewWidth;
            canvasY = (scaledHeight * canvasY) / (zoomImageViewHeight + canvasYStart);
            rectPointsMasked[0] = canvasX;
            rectPointsMasked[1] = canvasY + canvasYStart;
            // Index 2 holds the height and index 3 the width, the order startZoom receives.
            rectPointsMasked[2] = canvasH;
            rectPointsMasked[3] = canvasW;
        }else{
            // Non-zoom annotations scale x and y straight to the view size, without the letterbox
            // margin.
            rectPointsMasked[0] = (float) (canvasWidth * annotation.getX());
            rectPointsMasked[1] = (float) (canvasHeight * annotation.getY());
        }
        return rectPointsMasked;
    }

    /**
     * Requests the live kapsule streams and state, then polls the state every 15 seconds.
     */
    private void checkForLiveState() {

        // Both requests report back to this fragment through onLiveKapsuleStreamsSuccess and
        // onLiveKapsuleUpdateSuccess.
        LiveKapsuleUpdateRequest liveKapsuleUpdateRequest = new LiveKapsuleUpdateRequest(this);
        LiveKapsuleStreamsRequest liveKapsuleStreamsRequest = new LiveKapsuleStreamsRequest(this);

        try {
            // A failing URL lookup is only printed; the requests below are submitted either way.
            urlforState = this.kpointConfig.getKPointRESTUrlManager().getkPointLiveKapsuleUpadteUrl(mKapsuleId);
            urlForLiveTimer = this.kpointConfig.getKPointRESTUrlManager().getkPointLiveKapsuleStreamsUrl(mKapsuleId);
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

        // The streams request is sent once here; only the state request repeats.
        liveKapsuleStreamsRequest.submitRequest(this.kpointConfig, urlForLiveTimer, null,
                "kv-req", Request.Priority.HIGH);
        liveKapsuleUpdateRequest.submitRequest(this.kpointConfig, urlforState, null,
                "kv-req", Request.Priority.HIGH);

        // Self-rescheduling runnable: each run first queues the next run 15 seconds later, then
        // resubmits the state request. onStop removes all kapsuleHandler callbacks, which ends the
        // loop.
        kapsuleHandler.postDelayed(new Runnable() {
            public void run() {
                kapsuleHandler.postDelayed(this, 15000);
                liveKapsuleUpdateRequest.submitRequest(kpointConfig, urlforState, null,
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
        // Needs the activity; after detach there is no window to work with.
        if (getActivity() == null) {
            return;
        }
        RelativeLayout.LayoutParams topLottieParams = null;
        float density = getResources().getDisplayMetrics().density;
        // Width is 130 dp converted with the display density, e.g. 130 * 2.0 = 260 px on a
        // density-2 screen.
        topLottieParams = new RelativeLayout.LayoutParams((int) (130 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        topLottieParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        topLottieParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        getActivity().getWindow();
        if (!visible)
            actionBar.getHeight();

        if (!visible || getLiveFlag().equals("LIVE_EVENT"))
            topLottieParams.setMargins(30, 10, 0, 0);

    }

    /**
     * Switches to a 16:9 video layout when the presenter pane holds the video
     * of a kapsule that is not single pane.
     */
    private void checkAndRenderIfPrimaryPaneIsVideo() {
        // Acts only on multi-pane kapsules whose presenter is already in the primary pane.
        if (mPresenterPane == PRIMARY_PANE
                && !KapsuleUtil.isSinglePaneKapsule(mKapViewSession.getKapsuleMetaInfo(), mKapViewSession.getKapsuleTimeline())) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    mPresenterPane = PRIMARY_PANE;
                    //a video kapsule needs to be 16:9 in both left and right pane.
                    modifyWebblocksAspectRatio(SECONDARY_PANE, 16, 9);
                    modifyVideoLayoutAspectRatio(PRIMARY_PANE, 16, 9);
                    // With no current timeline or a single media entry, performLayoutSwitch moves
                    // the presenter back to the secondary pane, because mPresenterPane is PRIMARY
                    // here.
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
        // Runs a search handed over through the activity intent's "search" extra.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("search")) {
            String searchTerm = getActivity().getIntent().getStringExtra("search");
            if (searchTerm == null) {
                return;
            }
            artifactHelper.getKapsuleSearchHelper().performSearchInKapsule(searchTerm);
            // Removing the extra keeps a later call from repeating the same search.
            getActivity().getIntent().removeExtra("search");
        }
    }

    /**
     * returns a surfaceTextureListener to check available or removed surfaceTexture for video
     */
    private TextureView.SurfaceTextureListener createSurfaceTextureListener() {
        // Each callback stores the latest texture in mKapSurfaceTexture, so a player created later
        // can attach to it.
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable: for kap media player");
                mKapSurfaceTexture = surface;
                // Attaches the main player when it already exists; when the player comes later,
                // prepareMediaPlayer attaches it to the stored texture.
                if (mKapMediaPlayer != null)
                    mKapMediaPlayer.setSurfaceToMediaPlayer(new Surface(mKapSurfaceTexture));
                Log.d(TAG, "onSurfaceTextureAvailable: isVideoViewInLeftPane: " + isVideoViewInLeftPane + " isRightPaneTV : " + isRightPaneTV);
                // isRightPaneTV picks which texture view shows the main video: the presenter view
                // in the video layout, or the media view in the primary pane.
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
                // Returning false tells the TextureView not to release the texture, so the same
                // SurfaceTexture can be reattached after the view is recreated; onDestroy releases
                // it.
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
        // Nothing to clear before annotations have loaded.
        if (mAnnotations == null)
            return;

        /// clear all the previous mAnnotations
        for (int i = 0; i < mAnnotations.size(); i++) {
            final TextView annotation = mAnnotations.get(i);
            //ensure running on UI thread
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    annotation.setVisibility(View.GONE);
                }
            });

        }
        // A fresh list replaces the old one at once; the queued hide tasks keep their own view
        // references.
        mAnnotations = new ArrayList<>();
    }

    /**
     * Do kapsule seek now.
     *
     * @param position
     *         pos to seek
     */
    private void doKapsuleSeek(int position) {
        // Ignored after the kapsule ended or before setKapsuleResumed(true). Otherwise the method
        // clears the user pause, marks seeking and stores the target. It then resets or swaps the
        // media-on-demand player for the target time and seeks every registered object that is not
        // already seeking. Media sessions get a "seek" state change plus seek(); texture views are
        // seeked through their players.
        Log.i(TAG, "doKapsuleSeek: seeking kapsule to position:" + position);

        if (!isKapsuleEnded && isKapsuleResumed) {
            mUserPaused = false;

            isSeekingKap = true;

            mCurrentPosition = position;

            Set<Object> registeredObjects = mKapsuleStateManager.getRegisteredObjects();
            //seek MOD
            if (mKapViewSession.getKapsuleMetaInfo().isMSPresent() && !mKapViewSession.isDownloadedKapsule()) {
                // Finds the on-demand clip covering the target time; null means the target lies
                // outside every clip.
                MediaClipInfo mediaClipInfo = mKapViewSession.getKapsuleMetaInfo().getMSMediaInfo().getObjectForTime((long) position);
                if (mModMediaPlayer != null && mModMediaPlayer.isPlaying())
                    mModMediaPlayer.pause();
                //if no MOD is in the current position..remove the object!
                if (mediaClipInfo == null) {
                    Log.i(TAG, "doKapsuleSeek: Removing MOD from state manager");
                    // Both the player and its view leave the state manager, so their wait states
                    // no longer hold playback back.
                    mKapsuleStateManager.removeObjectFromStateCheck(mModMediaPlayer);
                    mKapsuleStateManager.removeObjectFromStateCheck(mModTextureView);
                    if (mModMediaPlayer != null) {
                        if (mModMediaPlayer.isPlaying())
                            mModMediaPlayer.stop();
                        mModMediaPlayer.release();
                        mModMediaPlayer = null;
                        // A fresh idle player is prepared at once so the next clip can load into
                        // it.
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
                        // A different clip needs a new player; onModMediaClipBegan later loads it.
                        prepareModMediaPlayer();
                    }
                }
            }

            for (Object object : registeredObjects) {
                Boolean isObjectSeek = mKapsuleStateManager.isObjectSeek(object);

                // isObjectSeek gives null for objects it does not know; those and objects already
                // seeking are skipped.
                if (isObjectSeek != null && isObjectSeek == false) {
                    if (object instanceof IMediaSession) {
                        Map<String, Object> stateMap = new ConcurrentHashMap<>();
                        stateMap.put("seek", position);
                        mKapsuleObjectStateListener.onStateChanged(object, "seek", stateMap);
                        ((IMediaSession) object).seek(position);
                    } else if (object instanceof TextureView) {
                        //seek Kap video view
                        if (object == mMediaKapTextureView) {
                            // No seek when the main player already sits exactly at the target.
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

            // The subtitle belongs to the old position; the next transcript event shows a new one.
            mTranScriptTextView.post(new Runnable() {
                public void run() {
                    mTranScriptTextView.setVisibility(View.GONE);
                }
            });

            //seek annotations to points where needed.
            if (mIsAnnotationsPresent) {
                // Annotations jump to the state matching the new position.
                mAnnotationsViewer.seek(position);
            }

        }

    }

    /**
     * @return the downloadDirectory
     */
    private File getDownloadDirectory() {
        // Prefers external app storage and falls back to internal storage.
        if (downloadDirectory == null) {

            downloadDirectory = kpointConfig.getApplicationContext().getExternalFilesDir(null);

            if (downloadDirectory == null) {
                downloadDirectory = kpointConfig.getApplicationContext().getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * @return the databaseProvider
     */
    private DatabaseProvider getDatabaseProvider() {
        // Created on first call and reused afterwards.
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(kpointConfig.getApplicationContext());
        }

        return databaseProvider;
    }

    private String getOwnerName() {
        return ownerName;
    }

    private String getTime() {
        return kapTime;
    }

    /**
     * Requests the user's saved lists from the kapsule URL plus "/lists"; the response arrives in
     * onUserSavedListSuccess.
     */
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

	/**
	 * Maps the polled event state and stream state onto the live UI. NOT_LIVE and CLOSED hide the
	 * player controls and show a status message. LIVE with stream state NONE counts as paused:
	 * controls hidden, firstvisit reset. LIVE with STREAMING starts a one-second live clock from
	 * the streams duration and prepares playback on first entry. Other combinations change
	 * nothing.
	 */
	private void handleLiveState(String  eventStatus,String relivetiming) {

		if (eventStatus.equals("NOT_LIVE")) {
			currentLiveState=LIVE_STATE_NOT_LIVE;
			liveCountLayout.setVisibility(View.GONE);
			mSeekbar_LinearLayout.setVisibility(View.GONE);
			mKpointFullscreenImagebutton.setVisibility(View.GONE);
			mPlayPauseButton.setVisibility(View.GONE);
			liveStreamState.setText("Event stream will appear here soon");
			liveStreamState.setVisibility(View.VISIBLE);
			// Raises the status text above the video so it is not hidden by the texture views.
			liveStreamState.bringToFront();
				return;
		}
		if (eventStatus.equals("CLOSED")) {
            currentLiveState=LIVE_STATE_CLOSED;
            liveCountLayout.setVisibility(View.GONE);
            mSeekbar_LinearLayout.setVisibility(View.GONE);
            mKpointFullscreenImagebutton.setVisibility(View.GONE);
            mPlayPauseButton.setVisibility(View.GONE);
            liveStreamState.setText("EVENT IS CLOSED NOW ");
            liveStreamState.setVisibility(View.VISIBLE);
            liveStreamState.bringToFront();
				return;
		}
		if (eventStatus.equals("LIVE")) {
			if (relivetiming.equals("NONE")) {
				// A repeated NONE poll returns early so the views are not reset every 15 seconds.
				if (currentLiveState==LIVE_STATE_LIVE_PAUSED) {
					return;
				}
				isReplayingKap = false;
                currentLiveState=LIVE_STATE_LIVE_PAUSED;
				liveCountLayout.setVisibility(View.GONE);
				mSeekbar_LinearLayout.setVisibility(View.GONE);
				mKpointFullscreenImagebutton.setVisibility(View.GONE);
				mPlayPauseButton.setVisibility(View.GONE);
				liveStreamState.setVisibility(View.VISIBLE);
				liveStreamState.bringToFront();
				/**
				 * Reset so that playback is prepared again
				 * once streaming resumes
				 */
				firstvisit=false;
				return;
			}
			if (relivetiming.equals("STREAMING")) {
				// While already streaming, each poll only refreshes the viewer count, which shows
				// 0 when no update is stored.
				if (currentLiveState==LIVE_STATE_LIVE_STREAMING) {
					long  viewCount = 0;
					if (liveEventUpdate != null) {
						viewCount = liveEventUpdate.getLiveCount().getView_count();
					}
					liveViewCount.setText(" "+ viewCount + " ");
					return;
				}
				currentLiveState=LIVE_STATE_LIVE_STREAMING;
				liveCountLayout.bringToFront();
				liveStreamState.setVisibility(View.GONE);
				// A one-element array lets the runnable advance the value. Starting from a
				// duration of 60000 ms, the first tick shows 61000 ms formatted.
				final long[] time = {liveStrams.getDuration()};
				// Removes a clock left from an earlier streaming period before starting a new one.
				liveTickHandler.removeCallbacksAndMessages(null);
				// advance the displayed live time once per second
				liveTickHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						liveTickHandler.postDelayed(this,1000);
						time[0] = time[0] +1000;
						liveTimeUpadte.setText(KapsuleViewUtil.getFormattedTime(time[0]));
					}
				}, 1000);
				liveCountLayout.setVisibility(View.VISIBLE);
				mSeekbar_LinearLayout.setVisibility(View.INVISIBLE);
                mPlayPauseButton.setVisibility(View.INVISIBLE);
				// The session is prepared once per streaming period; the HLS player also needs
				// isKapsuleReadyToPlay, which onKontinueKapsule sets.
				if (!firstvisit) {
					mKapViewSession.prepareForKapsulePlayback();
				}
				if (!firstvisit && isKapsuleReadyToPlay) {
					prepareLiveMediaPlayer(liveEventUpdate.getHls_media_url());
				}
				firstvisit=true;
				return;
			}
		}
	}

	private void hideKapVideoViewLayout() {
		Log.i(TAG, "hideKapVideoViewLayout: called");
		mKapVideoViewLayout.setVisibility(View.GONE);
	}

	/**
	 * Looks up the appshare webview, the appshare image viewer and the slide view, and hands the
	 * latter two to their singleton managers together with the activity; resetViews resets the
	 * slide manager again.
	 */
	private void inflateWebblocks() {

		mAppshareWebblock = (IWebblockViewer) getView().findViewById(R.id.kpoint_appshare_webview);
		mAsViewer = (ASViewer) getView().findViewById(R.id.kpoint_appshare_ImageView);
        ASManager asManager = ASManager.getInstance();
        asManager.setAppshareManagerView(mAsViewer);
        asManager.setActivity(getActivity());

		mSlideImageView = (SlideView) getView().findViewById(R.id.kpoint_slide_imageview);
        SlideshareManager slideshareManager = SlideshareManager.getInstance();
        slideshareManager.setKPointConfig(kpointConfig);
        slideshareManager.setSlideView(mSlideImageView);
        slideshareManager.setActivity(getActivity());

	}

    /**
     * Binds the floating controls, bookmark and playlist navigation, pane layouts and the seek and
     * settings buttons, then applies the orientation layout. It needs getView() and
     * artifactHelper, so it runs from initViews after onViewCreated has created them.
     */
    private void initArtifacts() {
		Log.i(TAG, "initArtifacts: called");
		mSeekBarFloatingLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_seekBarLayout);
		mSeekBarFloatingLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch reach child views while still recording activity
				// for the hide timer.
				userActivityOnView = true;
				return false;
			}
		});
		mPlayerControlLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kap_video_player_control_layout);
		mKapSearchLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kv_search_layout);

		prevBookmarkButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_prev_bm_imagebutton);
		prevBookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back from the last bookmark the timeline reached.
				int index = mCurrBookmarkIndex;
				seekPrevBookmark(index);
			}
		});

		nextBookmarkButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_next_bm_imagebutton);
		nextBookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the 5-second hide timer so the controls stay up after the tap.
				initFloatingTimer();
				int index = mCurrBookmarkIndex;
				seekNextBookmark(index);
			}
		});

		prevKapButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_playlist_prev_button);
		prevKapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initFloatingTimer();
				// Moving between playlist items is left to the hosting activity.
				mKapViewFragmentListener.onShowPrevious();
			}
		});
		nextKapButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_playlist_next_button);
		nextKapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mKapViewFragmentListener.onShowNext();
			}
		});

		mKpointFullscreenImagebutton = (ImageButton) getView().findViewById(R.id.kpoint_fullscreen_imagebutton);
		mVizmarkToggle = (ImageButton) getView().findViewById(R.id.kpoint_toggle);
		mVizmarkToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				artifactHelper.toggleVismarksBar(getOrientation());
                initScreenInfo(false);
			}
		});

		// Playlist views are bound only in playlist mode; playlist and playList must be set
		// beforehand, because they fill the titles and adapters.
		if(isPlaylistMode) {
            dismissProgressDialog();
            nextKapButton.setVisibility(View.VISIBLE);
            prevKapButton.setVisibility(View.VISIBLE);
            playListLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_playlist_view_layout);
            playListLayout.setVisibility(View.VISIBLE);
            expandPlaylist = (ImageView) getView().findViewById(R.id.expandPlaylist);
			playlistTitle = (TextView) getView().findViewById(R.id.playlistTitle);
            playListTitle = (TextView) getView().findViewById(R.id.playListTitle);
            playListTitle.setText(playlist.getDisplayName());
            playlistTitle.setText(playlist.getDisplayName());
			backdrop_image = (NetworkImageView) getView().findViewById(R.id.backdrop_image);
			ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
			backdrop_image.setImageUrl(playlist.getThumbnailUrl(), imageLoader);
			sharePlaylist = (ImageView) getView().findViewById(R.id.share);

            sharePlaylist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlaylistLibUtil.sharePlaylist(getActivity(), playlist, kpointConfig);
                }
            });
            downloadPlaylist = (ImageView) getView().findViewById(R.id.download);
            likePlaylist = (ImageView) getView().findViewById(R.id.like);
            initialView = (RelativeLayout) getView().findViewById(R.id.initialView);
			// Tapping the collapsed header expands the playlist; collapsPlaylist reverses it.
			initialView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandedViewOfPlaylist.setVisibility(View.VISIBLE);
					initialView.setVisibility(View.GONE);
                }
            });
            expandedViewOfPlaylist = (RelativeLayout) getView().findViewById(R.id.expandedViewOfPlaylist);
            playlistRecyclerView = (RecyclerView) getView().findViewById(R.id.playlistRecyclerView);
			// Both playlist adapters share playList, so setPlaylistIndex changes what both of them
			// show.
			kapMiniTileAdapter = new VegaKapsuleMiniTileAdapater(kpointConfig.getApplicationContext(), playList, mauManager,this);
            playlistRecyclerView.setAdapter(kapMiniTileAdapter);
            playlistRecyclerView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(),LinearLayoutManager.VERTICAL, false));
            videoEndPlaylist = (RecyclerView) getView().findViewById(R.id.videoEndPlaylist);
            playListEndAdapter = new PlaylistVideoEndAdapter(kpointConfig.getApplicationContext(), playList,mauManager,this);
            videoEndPlaylist.setAdapter(playListEndAdapter);
            videoEndPlaylist.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(),LinearLayoutManager.HORIZONTAL, false));
			collapsPlaylist = (ImageView) getView().findViewById(R.id.collapsPlaylist);
			collapsPlaylist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandedViewOfPlaylist.setVisibility(View.GONE);
					initialView.setVisibility(View.VISIBLE);
				}
			});
		}

		mMediaLayout = (RelativeLayout) getView().findViewById(R.id.mediaLayout);
		// Touches on the media and artifact areas go to onTouch and from there to the gesture
		// detector.
		mMediaLayout.setOnTouchListener(this);
		mArtifactsLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kapsule_view_artifact_layout);
		mArtifactsLayout.setOnTouchListener(this);

		mPrimaryMediaPane = (FrameLayout) getView().findViewById(R.id.kpoint_kapsule_view_primary_media_pane);
		mKapVideoViewLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kapsule_view_video_layout);

		mRemaningPlaybackTimerTextView = (TextView) getView().findViewById(R.id.kpoint_remaning_duration);

		mSeekbar_LinearLayout = (LinearLayout) getView().findViewById(R.id.kpoint_linear_seekbar);

		//initially disable all artifactsLayout
		artifactHelper.disableArtifacts();

		kpoint_kap_video_seek_back_button = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_seek_back_button);
		kpoint_kap_video_seek_back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				seekBackTenSec();
			}
		});
		kpoint_kap_video_seek_forward_button = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_seek_forward_button);
		kpoint_kap_video_seek_forward_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				seekForwardTenSec();
			}
		});
		kpoint_kap_video_mute_button = (ImageView) getView().findViewById(R.id.kpoint_kap_video_mute_button);
		// Despite its view id, this button toggles the settings panel.
		kpoint_kap_video_mute_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kpoint_kapsule_view_setting_layout.isShown()) {
					kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
				} else {
					kpoint_kapsule_view_setting_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Applies landscape or portrait margins now that the controls are bound.
		initViewsByOrientation();

	}

	/**
	 * initialize buttons
	 */
	private void initButtons() {
		// The play/pause button starts unselected, which means playing; onClick treats selected as
		// paused.
		Log.i(TAG, "initButtons: called");
		mPlayPauseButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_play_pause_imagebutton);
		mPlayPauseButton.setSelected(false);
		mPlayPauseButton.setOnClickListener(this);
		mKpointFullscreenImagebutton = (ImageButton) getView().findViewById(R.id.kpoint_fullscreen_imagebutton);
		mKpointFullscreenImagebutton.setOnClickListener(this);
		mKpointFullscreenImagebutton.setEnabled(true);
		artifactHelper.initButtons(getLiveFlag());

	}

    /**
     * Starts the analytics heartbeat, replacing any earlier one. In high-precision mode it also
     * starts a second timer that records the position every second.
     */
    private void initHeartBeatTimer() {
                    
        if (mHeartbeatTimer != null) {
            
            mHeartbeatTimer.cancel();
            mHeartbeatTimer = null;
        }

        mHeartbeatTimer = new Timer();
        mHeartbeatTimer.scheduleAtFixedRate(new TimerTask() {
            // Evaluated once when the task is created; the flag is sent as true on the first
            // report only and then cleared.
            boolean hlsPendingFlag = KapsuleUtil.isHLSPresent(mKapViewSession.getKapsuleMetaInfo()) && !mKapTile.isDownLoaded_flag();
            @Override
            public void run() {

                if (mKapsuleDuration == 0) {
                    return;
                } // Avoiding divide by zero.

                int currentPos = (int) mCurrentPosition / 1000; // Converting milliseconds to seconds.
                // Percent played; e.g. 90000 ms of 360000 ms gives 25.
                int mKapsuleDurationInPercent = (int) (mCurrentPosition * 100 / mKapsuleDuration);
                // Buffered percentage on the same scale, from the buffered milliseconds.
                int bufferedValue = (int) (mKapVideoViewBufferedValue * 100 / mKapsuleDuration);
                // Sent as true unless the buffered percentage is exactly 100.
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
                // Without high precision, the heartbeat reports the range from
                // recPlaybackOffsetFrom to now, starting at 0 on the first report, and then moves
                // the range start forward.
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
        }, 0, KapsuleViewAnalyticsManager.ANALYTICS_SENDING_INTERVAL); // Timer Set to 15 seconds.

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
            // The video height is read once when the timer is created and reused by every run.
            final int finalCurrentPlayingVideoHeight = currentPlayingVideoHeight;
            // Passes -1 as the start offset, recording the current position each second unless
            // videoPause is set.
            mRecPlaybackTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!videoPause)
                        mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(-1,mCurrentPosition, finalCurrentPlayingVideoHeight);
                }
            }, 0, 1 * 1000); // 1000 ms
        }
    }

    /**
     * Binds the two main-video texture views and gives each its own listener from
     * createSurfaceTextureListener.
     */
    private void initKapVideoView() {
        Log.i(TAG, "initKapVideoView: mediaPlayer: " + mKapMediaPlayer);
        mMediaKapTextureView = (TextureView) getView().findViewById(R.id.kpoint_media_kap_textureview);
        mPresenterKapTextureView = (TextureView) getView().findViewById(R.id.kpoint_presenter_kap_textureview);
        mPresenterKapTextureView.setOpaque(false);

        mSurfaceTextureListenerForPresenterKap = createSurfaceTextureListener();
        mSurfaceTextureListenerForWebKap = createSurfaceTextureListener();
        // A texture kept from an earlier view (the instance is retained) is reattached by
        // reflection, so the player keeps its surface across view recreation.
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

        // Downloaded kapsules get no in-video search.
        if (mKapViewSession.isDownloadedKapsule()) {
            return;
        }
        String mKvToken = null;
        if (mAccessCode != null) {
            // The viewing token is passed only when an access code is set; otherwise the helper
            // gets null.
            mKvToken = mKapViewSession.getKapPlaybackInfo().getKvtok();
        }
        artifactHelper.initKapsuleSearchHelper(mKvToken,searchView,this);
    }

    /**
     * Touches the analytics session every 90 seconds, starting at once, and replaces any earlier
     * timer; completion and onDestroy cancel it.
     */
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
                KPointAnalyticsManager.getInstance().touchKPointSessionID(kpointConfig);
            }
        }, 0, 90 * 1000);
    }

    /**
     * Binds the on-demand texture view and keeps its original layout params for
     * reSizeModVideoView.
     */
    private void initModVideoView() {
        Log.i(TAG, "initModVideoView: called");
        mModTextureView = (TextureView) getView().findViewById(R.id.kpoint_mod_textureview);
        mModVideoViewLayoutParams = (FrameLayout.LayoutParams) mModTextureView.getLayoutParams();
        mModSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.i(TAG, "onSurfaceTextureAvailable: mod media player");
                // A surface becoming available creates the mod player; downloaded kapsules have
                // none, so no surface is set for them.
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

        // Reattaches a texture kept from an earlier view, as for the main video.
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

    /**
     * Re-applies the 16:9 layout to the presenter pane and to the other pane. isResidual also
     * refreshes the stored screen size, which is needed after a rotation because both layout
     * methods size panes from screenWidth and screenHeight.
     */
    private void initScreenInfo(boolean isResidual) {

        if (isResidual) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displaymetrics);

            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
        }


        // All four ratios are fixed at 16:9 here.
        int kapAspectRatioX = 16;
        int kapAspectRatioY = 9;
        int modAspectRatioX = 16;
        int modAspectRatioY = 9;

        modifyVideoLayoutAspectRatio(mPresenterPane, kapAspectRatioX, kapAspectRatioY);

        // set webblocks aspect ratio for the other pane.
        if (mPresenterPane == PRIMARY_PANE) {
            modifyWebblocksAspectRatio(SECONDARY_PANE, modAspectRatioX, modAspectRatioY);
        } else if (mPresenterPane == SECONDARY_PANE) {
            modifyWebblocksAspectRatio(PRIMARY_PANE, modAspectRatioX, modAspectRatioY);
        }


    }

    /**
     * Binds the settings panel: speed options, close button and report form.
     */
    private void initSettingView() {
        kpoint_kapsule_view_setting_layout = (RelativeLayout) getView().findViewById(R.id.kpoint_kapsule_view_setting_layout);
        speedLayout = (RelativeLayout) getView().findViewById(R.id.speedLayout);
        closeCaptionLayout = (RelativeLayout) getView().findViewById(R.id.closeCaptionLayout);
        // Speed options are hidden when the domain setting is 0.
        if (mauManager.getKPointConfig().getKPointDomainPreferences().getSpeed_controls_enabled() == 0) {
            speedLayout.setVisibility(View.GONE);
        }
        speed2x = (TextView) getView().findViewById(R.id.speed2x);

        // Each speed option highlights itself, resets the others and applies its playback speed
        speed2x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed2x.setTextColor(Color.parseColor("#0066DC"));
                speed2x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                // Speed 2 plays twice as fast; each option highlights itself and resets the other
                // five labels.
                PlaybackParameters param = new PlaybackParameters(2);
                mKapMediaPlayer.setPlaybackParameters(param);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
            }
        });

        // These views are looked up after speed2x's listener is set; the listeners run only on a
        // later click, when every field is assigned.
        speed125x = (TextView) getView().findViewById(R.id.speed1_25x);
        speed15x = (TextView) getView().findViewById(R.id.speed1_5x);
        speed1x = (TextView) getView().findViewById(R.id.speed1x);
        speed05x = (TextView) getView().findViewById(R.id.speed0_5x);
        speed75x = (TextView) getView().findViewById(R.id.speed0_75x);
        speed125x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed125x.setTextColor(Color.parseColor("#0066DC"));
                speed125x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(1.25f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed75x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed75x.setTextColor(Color.parseColor("#0066DC"));
                speed75x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(0.75f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed05x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed05x.setTextColor(Color.parseColor("#0066DC"));
                speed05x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(0.5f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed15x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed15x.setTextColor(Color.parseColor("#0066DC"));
                speed15x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(1.5f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed1x.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           speed1x.setTextColor(Color.parseColor("#0066DC"));
                                           speed1x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                                           speed125x.setTextColor(Color.WHITE);
                                           speed125x.setBackgroundResource(0);
                                           speed05x.setTextColor(Color.WHITE);
                                           speed05x.setBackgroundResource(0);
                                           speed75x.setTextColor(Color.WHITE);
                                           speed75x.setBackgroundResource(0);
                                           speed2x.setTextColor(Color.WHITE);
                                           speed2x.setBackgroundResource(0);
                                           speed15x.setTextColor(Color.WHITE);
                                           speed15x.setBackgroundResource(0);
                                           PlaybackParameters param = new PlaybackParameters(1);
                                           mKapMediaPlayer.setPlaybackParameters(param);
                                       }
                                   }
        );
        closeSettingBox = (ImageView) getView().findViewById(R.id.closeReportPage);
        closeSettingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
            }
        });
        reportText = (TextView) getView().findViewById(R.id.reportText);
        sendReportForView = (ImageView) getView().findViewById(R.id.sendViewReport);
        sendReportForView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty report is refused with a toast.
                if (reportText.getText() == null || reportText.getText().length() == 0) {
                    Toast.makeText(getContext(), "Please add report ", Toast.LENGTH_LONG).show();
                } else {
                    BaseKLibUtil.sendReport(KapsuleViewFragment.this, kpointConfig, new StringBuilder(reportText.getText()));
                    // Marks the report as coming from this panel, so the callbacks close the panel
                    // instead of finishing the activity.
                    isVideoReport = true;
                }

            }
        });

    }

    /////////////////////////
    // State Manager Methods //
    /////////////////////////

    private void initStates() {
        // Initializing the states
        initWebblocks();
        // Registers the viewer as ready and the main video view as waiting, so playback cannot
        // continue until the main player reports it is prepared. initWebblocks has already
        // registered the slide and appshare objects.
        HashMap<Object, String> objMap = new HashMap<Object, String>();
        mKapsuleViewer = new KapsuleViewer();
        objMap.put(mKapsuleViewer, "ready");
        objMap.put(mMediaKapTextureView, "wait");
        mKapsuleStateManager.registerObjectsForStateCheck(objMap);
        mKapsuleStateManager.registerForState("ready");
        mKapsuleObjectStateListener.onStateChanged();
    }

    /**
     * Builds the player UI in a fixed order: drop old views, artifact views, webblocks, both video
     * views, artifacts and controls, buttons, then the remaining panels. initArtifacts must come
     * before the later lookups, which use mSeekbar_LinearLayout, mRemaningPlaybackTimerTextView
     * and mVizmarkToggle bound there.
     */
    private void initViews() {

        Log.i(TAG, "initViews: called");
        // Clears listeners and references from a previous view hierarchy, since the instance is
        // retained across view recreation.
        resetViews();

        int orientation = getOrientation();
        artifactHelper.initViews(orientation, getLiveFlag());

        inflateWebblocks();

        /*Modal Kapsule View*/
        initKapVideoView();

        initModVideoView();
        initArtifacts();
        initButtons();

        // These fields are reassigned further down for the download picker, so after initViews
        // they refer to the vertical download list.
        resolutionList = new ArrayList<>();
        videoResolutionRecycleView = (RecyclerView) getView().findViewById(R.id.resolutionTextRecycleView);
        resolutionListAdapter = new ResolutionListAdapter(kpointConfig.getApplicationContext(), resolutionList, this, true);
        videoResolutionRecycleView.setAdapter(resolutionListAdapter);
        videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        subtitleLangaugeTextView = (TextView) getView().findViewById(R.id.subtitleLangaugeTextView);

        products = new ArrayList<>();
        listPopupWindow = new ListPopupWindow(getContext());
        arrayAdapter = new ArrayAdapter(getContext(), R.layout.subtitle_name_layout, products);
        listPopupWindow.setAdapter(arrayAdapter);
        listPopupWindow.setAnchorView(subtitleLangaugeTextView);
        listPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        subtitleLangaugeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language popup opens only when there is more than one language.
                if (products.size() > 1) {
                    listPopupWindow.show();
                }
            }
        });

        initSettingView();

        //Live stream
        liveStreamState = (TextView) getView().findViewById(R.id.live_kapsule_state_text);
        liveViewCount = (TextView) getView().findViewById(R.id.live_view_count);
        liveTimeUpadte = (TextView) getView().findViewById(R.id.live_duration);
        liveCountLayout = (LinearLayout) getView().findViewById(R.id.live_count_layout);

        highlightImageView = (ImageView) getView().findViewById(R.id.highlightImageView);
        highlightCardView=(CardView)getView().findViewById(R.id.highlightCardView);
        highlightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHightLight();
            }
        });
        bookmarksRecyclerView = (RecyclerView) getView().findViewById(R.id.hightligthRecyclerView);
        bookmarksLayout = (RelativeLayout) getView().findViewById(R.id.hightlightViewLayout);
        closeHighlightImageView = (ImageView) getView().findViewById(R.id.closeHighlightImage);
        closeHighlightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHightLight();
            }
        });

        recordingTextView = (TextView) getView().findViewById(R.id.recordingTextView);

        // Live events have no seekbar row or vismark toggle.
        if (getLiveFlag().equals("LIVE_EVENT")) {

            //Live stream
            mSeekbar_LinearLayout.setVisibility(View.INVISIBLE);
            mVizmarkToggle.setVisibility(View.INVISIBLE);
        }

        coverLayout = (LinearLayout) getView().findViewById(R.id.kpoint_kapsule_view_cover_layout);
        coverImage = (NetworkImageView) getView().findViewById(R.id.kpoint_kapsule_view_cover_imageview);
        hlsOnlyIndicatorView = (ImageView) getView().findViewById(R.id.kpoint_kapsule_view_hls_only_indicator);
        mSearchOverlayLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kap_video_search_overlay_layout);


        final View prev = getView().findViewById(R.id.kpoint_kap_video_prev_search_imagebutton);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back from the current search hit.
                int container = mCurrentSearchIndex;
                seekPrevSearch(container);
            }
        });

        final View next = getView().findViewById(R.id.kpoint_kap_video_next_search_imagebutton);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int container = mCurrentSearchIndex;
                seekNextSearch(container);
            }
        });

        //get references to the non-webblock view(s)

        Typeface mRobotoLightTypeFace = TypefaceManager.getInstance(getActivity().getAssets()).getRobotoLight();
        mThumbnailImageView = (NetworkImageView) getView().findViewById(R.id.kpoint_kapsule_view_thumbnail_imageview);
        mThumbnailImageView.setVisibility(View.GONE);
        mTranScriptTextView = (TextView) getView().findViewById(R.id.kpoint_kapsule_view_transcript_text);

        mPlaybackTimerTextView = (TextView) getView().findViewById(R.id.kpoint_current_duration);
        mTranScriptTextView.setTypeface(mRobotoLightTypeFace);
        mPlaybackTimerTextView.setTypeface(mRobotoLightTypeFace);
        mRemaningPlaybackTimerTextView.setTypeface(mRobotoLightTypeFace);

        mSeekBar = (IndicatorSeekBar) getView().findViewById(R.id.kpoint_seekBar);

        //Live stream
        if (getLiveFlag().equals("LIVE_EVENT")) {

            mSeekBarFloatingLayout.setVisibility(View.INVISIBLE);
            mPlayPauseButton.setVisibility(View.INVISIBLE);
            mSeekBar.setVisibility(View.INVISIBLE);
            mPlaybackTimerTextView.setVisibility(View.INVISIBLE);
            mRemaningPlaybackTimerTextView.setVisibility(View.INVISIBLE);
            kpoint_kap_video_seek_forward_button.setVisibility(View.INVISIBLE);
            kpoint_kap_video_seek_back_button.setVisibility(View.INVISIBLE);
            recordingTextView.setVisibility(View.GONE);
        }

        // One-shot layout listener that removes itself after the first pass.
        ViewTreeObserver vto = mSeekBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                mSeekBar.getWidth();
                mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

        // Default and slid-out positions come from whichever pane holds the presenter video,
        // measured once after layout.
        if (mPresenterPane == SECONDARY_PANE) {
            vto = mKapVideoViewLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    //set to default pos.
                    mDefaultSecPaneLeft = (int) mKapVideoViewLayout.getX();
                    mDefaultPriPaneLeft = mDefaultSecPaneLeft;
                    // The slid-out edge lies three quarters of the default further right; in
                    // landscape only one seventh further.
                    mSlidOutPaneLeft = (int) (mDefaultSecPaneLeft + Math.ceil(mDefaultSecPaneLeft * 3F / 4F));
                    // for landscape, reduce the distance
                    if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        mSlidOutPaneLeft = mDefaultSecPaneLeft + (mDefaultSecPaneLeft / 7);

                    Log.i(TAG, "initViews: right secondary" +
                            " default: " + mDefaultSecPaneLeft +
                            " slidout: " + mSlidOutPaneLeft);

                    //Stop listening now
                    mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Restores a slid-out pane after the view has been rebuilt.
                    if (mSlidoutState) {
                        mKapVideoViewLayout.setLeft(mSlidOutPaneLeft);
                    }
                }
            });
        } else {
            vto = mPrimaryMediaPane.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    //set to default pos
                    mDefaultSecPaneLeft = (int) mPrimaryMediaPane.getX();
                    mDefaultPriPaneLeft = mDefaultSecPaneLeft;
                    mSlidOutPaneLeft = (int) (mDefaultSecPaneLeft + Math.ceil(mDefaultSecPaneLeft * 3F / 4F));
                    // for landscape, reduce the distance
                    if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        mSlidOutPaneLeft = mDefaultSecPaneLeft + (mDefaultSecPaneLeft / 7);
                    Log.i(TAG, "initViews: left secondary" +
                            " default: " + mDefaultSecPaneLeft +
                            " slidout: " + mSlidOutPaneLeft);

                    //Stop listening now
                    mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        Log.i(TAG, "initViews: parentRight's width " + mKapVideoViewLayout.getLeft());

        // Seekbar drag: onSeeking moves the preview thumbnail and loads the bookmark image for the
        // range under the finger; onStopTrackingTouch seeks to the released position.
        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            private KapsuleBookmark kapBookmark = null;

            @Override
            public void onSeeking(SeekParams seekParams) {

                //set the current progress
                mPlaybackTimerTextView.setText(KapsuleViewUtil.getFormattedTime(seekParams.progress));

                /*Updating percentage on basis of progress & duration */
                float percentage;
                // Fraction of the duration under the thumb, capped at 1; progress 30000 of 120000
                // ms gives 0.25.
                percentage = (seekParams.progress <= mKapsuleDuration) ? (float) (((float) seekParams.progress / 100.0) / ((float) mKapsuleDuration / 100.0)) : 1.0f;
                /*setting thumbnail  */
                float newX = seekParams.seekBar.getX() + seekParams.seekBar.getWidth() * percentage - mThumbnailImageView.getWidth() / 2;
                // Centres the thumbnail over that fraction of the seekbar width.
                mThumbnailImageView.setX(newX);
                // Places the thumbnail above the floating layout with a gap of one tenth of its
                // own height.
                mThumbnailImageView.setY(mSeekBarFloatingLayout.getY() - mThumbnailImageView.getHeight() - mThumbnailImageView.getHeight() / 10);

                List<KapsuleBookmark> artifactList = artifactHelper.getmKapBookmarkList();

                if (artifactList == null || artifactList.size() == 0)
                    return;

                // Scans consecutive bookmark pairs for the range holding the progress; positions
                // after the last bookmark match no range.
                for (int i = 0; i < artifactList.size() - 1; i++) {
                    KapsuleBookmark artifact1 = artifactList.get(i);
                    KapsuleArtifact artifact2 = artifactList.get(i + 1);

                    long rel_offset_of_bookmark = artifact2.getRel_offset();
                    if (seekParams.progress < rel_offset_of_bookmark && seekParams.progress >= artifact1.getRel_offset()) {
                        // A new image is requested only when the matched bookmark changes, so
                        // dragging inside one range causes no repeated loads.
                        if (artifact1 != kapBookmark) {
                            int default_thumbnail = R.drawable.kpoint_bookmark_black;
                            String imageUrl = artifact1.getThumbnail_path();
                            // The literal text "null" counts as no thumbnail.
                            if (imageUrl != null && !imageUrl.equalsIgnoreCase("null") && imageUrl.length() > 0) {
                                imageUrl = mKapViewSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(imageUrl);
                                kapBookmark = artifact1;
                                ImageLoader mImageLoader = KPointRESTClient.getInstance().getImageLoader();
                                mThumbnailImageView.setImageUrl(imageUrl, mImageLoader);
                            } else
                                mThumbnailImageView.setImageResource(default_thumbnail);

                        }
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                //Handling seeking view
                isSeekingKap = true;
                userActivityOnView = true;

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                //Handling seeking view
                mThumbnailImageView.setVisibility(View.GONE);
                try {

                    userActivityOnView = true;
                    int progress = seekBar.getProgress();

                    // Appshare integration
                    if (mKapViewSession.isDownloadedKapsule() && (mKapViewSession.getKapsuleMetaInfo().isASPresent())) {
                        ASManager.getInstance().getAppshareSession().pause();
                    }

                    // Seeks to the released position; an IllegalStateException from the player is
                    // only logged.
                    seekKapVideoView(progress);
                    Log.v(TAG, "onStopTrackingTouch# " + progress);
                } catch (IllegalStateException ip) {
                    Log.e(TAG, "onSeekBarChanged#e " + ip.getLocalizedMessage());
                }

            }
        });

        //Video resolution
        thumbnailForPodcast = (NetworkImageView) getView().findViewById(R.id.thumbnailForPodcast);
        leftSideView = getView().findViewById(R.id.leftSideView);
        leftDobletabText = (TextView) getView().findViewById(R.id.leftDobletabText);
        rightDobletabText = (TextView) getView().findViewById(R.id.rightDobletabText);

        selecteResolutionForVideoLayout = (RelativeLayout) getView().findViewById(R.id.selecteResolutionForVideoLayout);
        resolutionList = new ArrayList<>();
        videoResolutionRecycleView = (RecyclerView) getView().findViewById(R.id.videoResolutionRecycleView);
        resolutionListAdapter = new ResolutionListAdapter(kpointConfig.getApplicationContext(), resolutionList, this, false);
        videoResolutionRecycleView.setAdapter(resolutionListAdapter);
        videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        cancelDownloadResolutionCardView = (CardView) getView().findViewById(R.id.cancelDownloadResolutionCardView);
        // Cancelling the download picker re-enables every control that showResolutionScreen
        // disabled.
        cancelDownloadResolutionCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selecteResolutionForVideoLayout.setVisibility(View.GONE);
                searchView.setEnabled(true);
                searchView.setClickable(true);
                mSeekBar.setEnabled(true);
                mKpointFullscreenImagebutton.setClickable(true);
                highlightImageView.setClickable(true);
                kpoint_kap_video_mute_button.setClickable(true);
                mSeekbar_LinearLayout.setClickable(true);
                artifactHelper.setClickAbleButton(true);
                mPlayPauseButton.setClickable(true);
            }
        });


        downloadKapsuleImageView = (ImageView) getView().findViewById(R.id.downloadKapsule);
        downloadKapsuleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResolutionScreen();
            }
        });

    }

    /**
     * Landscape hides the artifacts panel and uses landscape margins and the return-to-portrait
     * icon. Portrait closes an open vismark pager, uses portrait margins and shows the artifacts
     * panel on top.
     */
    private void initViewsByOrientation() {

        int orientation = this.getOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mArtifactsLayout.setVisibility(View.GONE);
            // The landscape changes are applied only once mVizmarkToggle is bound; initArtifacts
            // binds it before calling this.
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
                    // Play/pause top margin in pixels: 220 in landscape, 70 in portrait.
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

    /**
     * Prepares the slide and appshare sessions named in the metadata and registers them with the
     * state manager. Objects that still have to load register as wait, local ones as ready.
     */
    private void initWebblocks() {
        HashMap<Object, String> stateMap = new HashMap<>();
        if (mKapViewSession.getKapsuleMetaInfo() == null) {
            // Without metadata nothing is registered.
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
                // Downloaded appshare is ready at once; streamed binary appshare must load first.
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
        // HLS kapsules start from the master playlist path, others from a path chosen for the
        // device. For streamed HLS, prepareMediaPlayer uses the playback info's URL instead, and
        // it ignores the path when a player already exists.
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
            // The mod player is created when its surface appears; until then there is nothing to
            // load into.
            Log.e(TAG, "loadModVideo: mod media player is not initialized");
            return;
        }

        Log.i(TAG, "loadModVideo: mod clip: " + newMediaClip);
        // A clip is loaded only into an idle player; its view waits until onPrepared reports ready
        // or kontinue.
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

    /**
     * Sizes the presenter video for the given pane. The primary pane fills the screen height in
     * landscape (width capped at the screen width) or the screen width in portrait, with layout,
     * texture view and media layout centred. With the vismark bar shown in landscape, the video
     * takes four fifths of the width at the right and the bar the remaining fifth. The secondary
     * pane has a fixed height, with width from the ratio, pinned bottom-right.
     */
    private void modifyVideoLayoutAspectRatio(int presPane, int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams params;
        // main pane
        if (presPane == PRIMARY_PANE) {
            int height = 0;
            int width = 0;

            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape on a 1920x1080 screen at 16:9: height 1080, width 16*1080/9 = 1920.
                height = screenHeight;
                width = videoWidth * height / videoHeight;
                if (width > screenWidth) {
                    width = screenWidth;
                }
            } else if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait at 1080 px wide: height 9*1080/16 = 607 after integer division.
                width = screenWidth;
                height = videoHeight * width / videoWidth;
            }

            Log.i(TAG, "modifyVideoLayoutAspectRatio: " + " present Pane: " + presPane + ", height: " + height + ", width: " + width);

            // The bar gets a fifth of the width and the video the rest; 1920 gives 384 and 1536.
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

                    // Texture height keeps the video's own ratio at the reduced width.
                    int vidh = (int) (((float) (mKapMediaPlayer.getVideoHeight() * videowidth)) / mKapMediaPlayer.getVideoWidth());
                    params = new RelativeLayout.LayoutParams(videowidth, vidh);
                    artifactHelper.resizeVismarksBarParams(barwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    // Texture width keeps the video's own ratio at the pane height; a 4:3 video at
                    // 1080 px height is 1440 px wide.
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

            // Kept for moveArtifactHelperToTopOrBottom, which uses it as the artifacts panel
            // height in portrait.
            mediaHeight = height;
            mMediaLayout.setLayoutParams(params);
            mMediaLayout.setLayoutParams(params);


        } else if (presPane == SECONDARY_PANE) {
            // pip pane will be of the specified height and the width will be adjusted accordingly
            int height = (int) getResources().getDimension(R.dimen.kv_secondary_pane_height);
            // Integer division runs before the float conversion; a 180 px pane at 16:9 gives width
            // 320.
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
            // Keeps the controls above the freshly raised small pane.
            bringToFrontFloatingView(false);
        }
    }

    /**
     * Same sizing rules as modifyVideoLayoutAspectRatio, applied to the primary media pane and
     * every view in it: mod view, appshare webview and viewer, slide view and the media texture
     * view.
     */
    private void modifyWebblocksAspectRatio(int presPane, int videoWidth, int videoHeight) {

        RelativeLayout.LayoutParams params;
        // main pane
        if (presPane == PRIMARY_PANE) {
            int height = 0;
            int width = 0;
            if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                height = screenHeight;
                width = videoWidth * height / videoHeight;
                if (width > screenWidth) {
                    width = screenWidth;
                }
            } else if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                width = screenWidth;
                height = videoHeight * width / videoWidth;
                // Portrait also caps the height at the screen height.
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
                // Landscape centres by a left margin of half the spare width, e.g. (2340 - 1920) /
                // 2 = 210.
                paramsViews.leftMargin = (screenWidth - width) / 2;
            } else {
                Log.d(TAG, "New view : Center5");
                paramsViews = new RelativeLayout.LayoutParams(width, height);
                paramsViews.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }


            mediaHeight = height;
            mMediaLayout.setLayoutParams(paramsViews);
            mMediaLayout.setLayoutParams(paramsViews);


        } else if (presPane == SECONDARY_PANE) {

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
            // The small pane is raised, then the controls are raised above it.
            mPrimaryMediaPane.bringToFront();
            bringToFrontFloatingView(false);
        }
    }

    /**
     * Builds the fragment with config, source, access code and MAU manager set straight on fields,
     * and puts the ids into the arguments that onCreate reads back. The channel is left out when
     * null, the playlist id when -1 and the access code when null, so onCreate keeps its defaults.
     */
    public static KapsuleViewFragment newInstance(String gConfId, String viewSource, String channelName, int playlistId, String accessCode, KPointConfig config, IKPointKapsuleListListener listListener, IMauManager mauManager) {

        Log.i(TAG, "newInstance: creating new instance of kapsule view fragment for gConfId:" + gConfId + ", view source:" + viewSource + ", channel name:" + channelName + ", access code set:" + (accessCode != null));

        // create new kapsule player
        KapsuleViewFragment fragment = new KapsuleViewFragment();
        fragment.kpointConfig = config;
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

    /**
     * A left-to-right swipe steps back: to the previous search hit in search mode, otherwise to
     * the previous bookmark.
     */
    private void onLeftToRight() {
        if (mInSearchMode) {
            seekPrevSearch(mCurrentSearchIndex);
        } else {
            seekPrevBookmark(mCurrBookmarkIndex);
        }
    }

    /**
     * A right-to-left swipe steps forward through search hits or bookmarks.
     */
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

        runOnUi(new Runnable() {

            @Override
            public void run() {
                if (!kapPlayer.isPlaying()) {
                    // While mIsFloatingVisible is set (the resume dialog is open), the player is
                    // paused again right after resuming.
                    kapPlayer.resume();
                    if (mIsFloatingVisible) {
                        kapPlayer.pause();
                    }
                }
            }
        });
    }

    /**
     * Starts the on-demand player on the UI thread, pausing it again while the resume dialog is
     * open.
     */
    private void playModVideo(final MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        runOnUi(new Runnable() {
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
    // The live HLS URL gets its query parameters appended again through appendPolicyForCookies.
    String url = appendPolicyForCookies(path);

    Log.i(TAG, "prepareLiveMediaPlayer# Video Path HLS");
    // An existing player is released and replaced, whereas prepareMediaPlayer keeps an existing
    // player.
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
    // Both texture views stay hidden until the player reports it is prepared.
    mMediaKapTextureView.setVisibility(View.GONE);
    mPresenterKapTextureView.setVisibility(View.GONE);
  }

  /**
   * Creates the main player once. HLS or downloaded kapsules get an HLS player; others get a plain
   * video player typed MP3 for audio-only kapsules and MP4 otherwise.
   */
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
      // Downloaded playback uses the local path and the stored offline key; streamed HLS uses the
      // URL from the playback info.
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
      // Streamed players prepare from their own URL.
      mKapMediaPlayer.prepareToPlay(null);
    }else{
      // offline playback: build the media source from the stored download request
      MediaSource mediaSource = DownloadHelper.createMediaSource(
              mauManager.getDownloadTracker(kpointConfig.getApplicationContext(),
                      "?Policy" + mKapViewSession.getKapsule().getHLSMasterUrl().split("\\?Policy")[1]).getDownloadRequest(Uri.parse(mKapViewSession.getKapsule().getHLSMasterUrl().split("\\?Policy")[0])), buildDataSourceFactory());
      // The HLS master URL is split at "?Policy". The part after it, with "?Policy" put back,
      // selects the download tracker, and the part before identifies the stored download request.
      // "m.m3u8?PolicyABC" gives tracker key "?PolicyABC" and request URI "m.m3u8".
      mKapMediaPlayer.prepareToPlay(mediaSource);
      // Offline playback hides search, highlights and the download button.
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
    // Skipped when a player already exists or the kapsule is downloaded.
    if (mModMediaPlayer != null || mKapTile.isDownLoaded_flag()) {
      Log.i(TAG, "prepareModMediaPlayer: already prepared");
      return;
    }
    mModMediaPlayer = new MediaPlayer();
    mModMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onPrepared: mod media player");
        // Before the kapsule is first ready the view reports ready; afterwards it reports kontinue
        // so running playback is not held up.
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
          // Plays only while the position is before the clip end. More than 750 ms past the clip
          // start it seeks into the clip, otherwise it starts from the beginning. Clip 10000-20000
          // ms at position 12000: 2000 > 750, so it seeks 2000 ms into the clip.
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
              // Started and paused again while the kapsule is seeking or waiting, so the clip does
              // not run ahead of the rest.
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
        // A finished seek hides the progress dialog and reports both the mod view and the viewer
        // as kontinue.
        toggleProgressViewDialog(Boolean.FALSE);
        mKapsuleObjectStateListener.onStateChanged(mModTextureView, "kontinue");
        mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
      }
    });
    mModMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Buffering start and end map to wait and kontinue for the mod view; other info codes are
        // ignored, and returning true marks them handled.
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
        // The error dialog appears only while the fragment is attached.
        if (isAdded() && !isDetached()) {
          onKapsuleViewError(getString(R.string.kapsule_video_error_message));
        }
        return true;
      }
    });
  }

  /**
   * Hiding also shrinks the mod view to 1x1; showing restores the saved params. Downloaded
   * kapsules are left as they are.
   */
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

  /**
   * Leaves search mode: the helper drops its state, the markers are removed and the index returns
   * to -1.
   */
  private void removeSearchInKapsuleComponents() {
    Log.i(TAG, "removeSearchInKapsuleComponents: called");
    mInSearchMode = Boolean.FALSE;
    artifactHelper.removeSearchInKapsuleComponents();
    mKapSearchLayout.setVisibility(View.GONE);
    mKapSearchLayout.removeAllViews();
    toggleNextPrevBookmarksButtons(true);
    mCurrentSearchIndex = -1;
  }

  /**
   * Shows the download menu item only when downloadable; onCreateOptionsMenu must have bound
   * mDownloadKapsuleMenuItem.
   */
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

  /**
   * Restores the seekbar maximum and both timers from mCurrentPosition; position 30000 of 90000
   * shows a minus sign and 60000 ms remaining.
   */
  private void renderKapViewResume() {
    mSeekBar.setMax((int) mKapsuleDuration);
    mPlaybackTimerTextView.setText(KapsuleViewUtil.getFormattedTime(mCurrentPosition));
    long remainingTime = mKapsuleDuration - mCurrentPosition;
    mRemaningPlaybackTimerTextView.setText("-" + KapsuleViewUtil.getFormattedTime(remainingTime));
    renderItemsOnLoginStatusChange();
    artifactHelper.enableArtifacts();
    artifactHelper.renderKapViewResume();
  }

  /**
   * Draws a clickable marker above the seekbar for each search hit; a layoutWidth of -1 means the
   * floating layout's measured width is used.
   */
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
          // very_small_padding scaled by xdpi/160; four of these are taken off the width.
          int padding = Math.round(getActivity().getResources().getDimension(R.dimen.very_small_padding)
              * (displayMetrics.xdpi / 160.0F));
          if (layoutWidth == -1) {
            layoutWidth = mSeekBarFloatingLayout.getWidth();
          }
          // usable seekbar width, excluding the timer labels and paddings
          double seekBarWidth = layoutWidth - (mPlaybackTimerTextView.getWidth() + mRemaningPlaybackTimerTextView.getWidth()
              + padding * 4);
          // Marker x is the hit offset times usable width over the seekbar maximum; 800 px usable,
          // maximum 400000 ms and offset 100000 ms give x = 200.
          double markerX = seekBarWidth / mSeekBar.getMax() * relOffset;
          Log.v(TAG, "renderSearchInKapsuleUIComponents#seekbar width:" + seekBarWidth);
          ImageView markerView = new ImageView(getActivity());
          markerView.setImageResource(R.drawable.kpoint_search_small);
          markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
              // Tapping a marker seeks there and records a search selection.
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

  /**
   * Stops the floating-view timer and marks pane positions unmeasured; onCreateView calls it so
   * each new view hierarchy is measured again.
   */
  private void resetValues() {
    if (mDismissFloatingVTimer != null) {
      mDismissFloatingVTimer.cancel();
      mDismissFloatingVTimer = null;
    }
    mDefaultPriPaneLeft = -1;
    mDefaultSecPaneLeft = -1;
    mSlidOutPaneLeft = -1;
  }

    /**
     * Detaches listeners and drops view references before a new hierarchy is bound, and on
     * destroy, so the retained fragment does not hold old views.
     */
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

        // The slide manager singleton is reset and its static instance cleared; inflateWebblocks
        // sets it up again.
        SlideshareManager.getInstance().reset();
        SlideshareManager.setSlideShareManager(null);

        if (mEndScreenHelper != null) {
            mEndScreenHelper.reset();
        }

        mEndScreenHelper = null;

    }

    /**
     * Forces user landscape; when system auto-rotate is on, sensor rotation returns after 5
     * seconds so the device can turn freely again.
     */
    private void rotateToLandscape() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        mKpointFullscreenImagebutton.setBackgroundResource(R.drawable.return_from_full_screen);
        // The collapsed playlist header is hidden in fullscreen.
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

    /**
     * Forces user portrait; when auto-rotate is on, sensor rotation returns after 5 seconds.
     * Playlist mode shows the collapsed header again.
     */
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

    /**
     * Shows the left double-tap label with a fade animation and hides the previous-kapsule button
     * until the animation ends (it returns only in playlist mode), then seeks 10 seconds back.
     */
    private void seekBackTenSec() {
        leftDobletabText.setVisibility(View.VISIBLE);

        prevKapButton.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(kpointConfig.getApplicationContext(), R.anim.fade_in_seek);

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
        // The target is the current position minus 10000 ms; at 25000 ms the seek goes to 15000.
        doKapsuleSeek((int) (mCurrentPosition - 10000L));
    }

    /**
     * Mirror of seekBackTenSec: the right label animates, the next-kapsule button hides for the
     * animation, and playback seeks 10 seconds forward.
     */
    private void seekForwardTenSec() {
        rightDobletabText.setVisibility(View.VISIBLE);
        nextKapButton.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(kpointConfig.getApplicationContext(), R.anim.fade_in_seek);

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
        // Nothing to seek for downloaded kapsules, which have no mod player.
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

            // Without a current clip there is no clip time to seek to.
            MediaClipInfo mediaClipInfo = mModHelper.getRecentModMediaClipInfo();
            if (mediaClipInfo == null) {
                return;
            }

            long clip_begin = mediaClipInfo.getBegin();


            // Kapsule time becomes clip time, and a target before the clip start seeks to 0; clip
            // begin 10000 and target 14500 give 4500.
            long vidSeekPos = rel_msec > clip_begin ? rel_msec - clip_begin : 0;

            Log.i(TAG, "seekModVideoView: showing dialog");
            toggleProgressViewDialog(true);

            mModMediaPlayer.seekTo((int) vidSeekPos);

            Map objectMap = new HashMap<>();
            objectMap.put("seek", (int) rel_msec);
            // Reports the mod view as seeking with the kapsule-time target; the seek-complete
            // listener later reports kontinue.
            mKapsuleObjectStateListener.onStateChanged(mModTextureView, "seek", objectMap);

        } catch ( IllegalStateException e ) {
            Log.e(TAG, "seekModVideoView: e ", e);
        }
    }

    /**
     * The int argument is used as an index into the search list. -1 starts at hit 0. The index
     * wraps with a modulo, the hit is seeked to, and the stored index moves one further. With 3
     * hits and index 4 it seeks hit 1 and stores 2.
     */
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

    /**
     * Moves to the bookmark after the given index when one exists; at the last bookmark nothing
     * happens. onKapsuleBookmarkAppeared updates the index once playback reaches it.
     */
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

    /**
     * Like seekNextSearch, but the stored index moves back and wraps from 0 to the last hit; with
     * 3 hits and index 0 it seeks hit 0 and the next call uses 2.
     */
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

    /**
     * Seeks to the bookmark before the given index; from index 0 nothing happens.
     */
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

    /**
     * Estimates an annotation box height from font size and text length. Base heights of 45 to 80
     * are multiplied by 1.25, or by 2 for texts over 64 characters. Size 14 with 40 characters
     * gives 40/(32*1.25) = 1, so 45*1.25 = 56.25. Sizes other than 11, 14, 18 and 24 give 0.
     */
    private float setHeight(KapsuleAnnotation kapsuleAnnotation) {
        float length = 1.25f;
        if (kapsuleAnnotation.getText().length() > 64) {
            length = 2.00f;
        }
        switch ((int) kapsuleAnnotation.getSize()) {
            case 11:
            case 14:
                if (kapsuleAnnotation.getText().length() / (32 * length) <= 1)
                    return 45.0f * length;
                else if (kapsuleAnnotation.getText().length() / (32 * length) > 1)
                    return 60.0f * length;
            // Size 18 steps every 20 characters: up to 20, up to 40, or more.
            case 18:
                if (kapsuleAnnotation.getText().length() / (float) (20) <= 1)
                    return 45.0f * length;
                else if (kapsuleAnnotation.getText().length() / (float) (20) > 1 && kapsuleAnnotation.getText().length() / (float) (20) <= 2)
                    return 60.0f * length;
                else
                    return 75.0f * length;
            // Size 24 steps every 16 characters.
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
        // Pauses as user-initiated before handing the share URL to the share helper.
        mKapViewSession.toggleUserInitiatedPause(Boolean.TRUE);
        BaseKLibUtil.shareKapsule(mKapTile, mShareString, null,kpointConfig,false );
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
        // Moves the main video between the primary pane (left, media texture view) and the
        // presenter layout (right, presenter texture view); isRightPaneTV tells the surface
        // listeners which view to show.
        Log.v(TAG, "shiftVideoView#called#left: " + isVideoLeftPane);
        if(isVideoLeftPane) {
            // Already on the left: only the presenter layout is hidden.
            if (isVideoViewInLeftPane) {
                hideKapVideoViewLayout();
                return;
            }
            reSizeModVideoView(false);
            isRightPaneTV = false;
            mMediaKapTextureView.setVisibility(View.VISIBLE);

            if (mMediaKapTextureView.isAvailable()) {
                // An available surface produces no new callback, so the listener is invoked
                // directly to attach the player to it.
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
            // The presenter layout is hidden again when the kapsule has no video at the current
            // position.
            if (!this.mKapViewSession.getKapsuleMetaInfo().getAVMediaInfo().isVideoPresentAtTime(mCurrentPosition)) {
                hideKapVideoViewLayout();
                mKapVideoViewLayout.setVisibility(View.GONE);
                mPresenterKapTextureView.setVisibility(View.GONE);
            }
            isVideoViewInLeftPane = false;
        }
    }

	@Override
	public boolean IsSeekingKapsule() {
		return isSeekingKap;
	}

	 
	@Override
	public void OnNetworkUnavailable() {
		// Shows the network error dialog, whose buttons finish the activity.
		runOnUi(new Runnable() {
			@Override
			public void run() {
					onKapsuleViewError(getString(R.string.network_text));
			}
		});
	}

	public void SetInSearchMode(boolean inSearchMode) {
		mInSearchMode = inSearchMode;
	}

	/**
	 * Returns an HTTP data-source factory whose requests carry the app user agent and an OAuth
	 * Authorization header built from the user's session.
	 */
	public HttpDataSource.Factory buildHttpDataSourceFactory() {
		fragmentTag = Util.getUserAgent(kpointConfig.getApplicationContext(), "kPoint");
		HttpDataSource.Factory datasourceFactory = new DefaultHttpDataSourceFactory(fragmentTag);
		String authHeader = "OAuth " + kpointConfig.getUser().getCabsSession();
		datasourceFactory.getDefaultRequestProperties().set("Authorization", authHeader);
		return datasourceFactory;
	}

	/**
	 * Shows the floating controls unless the highlight card is already visible or forceHide is
	 * set; otherwise hides them and returns true. Showing also collapses an open search view,
	 * shows play/pause only in kontinue outside live events, and restarts the 5-second hide timer.
	 */
	public boolean changeFloatingViewVisibility(boolean forceHide) {
		isFloatingViewTouched();
		if (!highlightCardView.isShown() && !forceHide) {
			mSeekBarFloatingLayout.setVisibility(View.VISIBLE);
			changeActionbarVisibility(true);
			if (artifactHelper != null && artifactHelper.getKapsuleSearchHelper() != null
					&& !artifactHelper.getKapsuleSearchHelper().isSearchViewIconified()) {
				artifactHelper.getKapsuleSearchHelper().collapseSearchView();
			}
			mPlayerControlLayout.setVisibility(View.VISIBLE);
			// Offline playback keeps highlights and search hidden.
			if (!isOffline) {
				highlightCardView.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.VISIBLE);
			}
			liveViewCount.setVisibility(View.VISIBLE);
			if (mInSearchMode && showSearchLayout) {
				toggleNextPrevBookmarksButtons(false);
			} else {
				toggleNextPrevBookmarksButtons(true);
				mPlayerControlLayout.bringToFront();
			}
			String currentKapsuleState = mKapsuleStateManager.getCurrentKapsuleState();
			if (currentKapsuleState != null && currentKapsuleState.equalsIgnoreCase("kontinue")
					&& !getLiveFlag().equals("LIVE_EVENT")) {
				mPlayPauseButton.setVisibility(View.VISIBLE);
			}
			setActionBarTheme();
			mSeekBarFloatingLayout.bringToFront();
			initFloatingTimer();
			return false;
		}
		Log.v(TAG, "changeFloatingViewVisibility#run#orientation: " + getOrientation());
		// Hiding also resets the touch flag so the next timer run starts fresh.
		mPlayerControlLayout.setVisibility(View.GONE);
		highlightCardView.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		actionBar.hide();
		mSeekBarFloatingLayout.setVisibility(View.GONE);
		changeActionbarVisibility(false);
		userActivityOnView = false;
		return true;
	}

	public KapsuleViewArtifactsHelper getArtifactHelper() {
		return artifactHelper;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public Timer getDismissFloatingVTimer() {
		return mDismissFloatingVTimer;
	}

	public KapsuleViewGestureListener getGestureListener() {
		return mGestureListener;
	}

	public String getIsFromUrl() {
		return isFromUrl;
	}

	public boolean getIsPlaylistMode() {
		return isPlaylistMode;
	}

	public boolean getIsReplayKapsule() {
		return isReplayingKap;
	}

	public String getKapDes() {
		return kapDes;
	}

	public String getKapName() {
		return kapName;
	}

	public KapsuleViewManager.KapViewMode getKapViewMode() {
		return mKapViewMode;
	}

	public IKapsuleViewSession getKapViewSession() {
		return mKapViewSession;
	}

	/**
	 * Shows an about dialog built from the kapsule: creation time and author, description, and
	 * like and view counts. Playback is paused as user-initiated while it is open and resumed on
	 * dismiss. Without kapsule data a still-loading message appears instead.
	 */
	private void showAbout() {
		if (isAdded()) {
            Kapsule kapTile = mKapTile;
            if (kapTile == null) {
                if (mKapViewSession.getKapsule() != null) {
                    kapTile = mKapViewSession.getKapsule();
                } else {
                    kapTile = null;
                }
            }
            Typeface robotoLightTypeface = TypefaceManager.getInstance(getActivity().getAssets())
                    .getRobotoLight();
            if (kapTile != null) {
                AlertDialog.Builder dialogs = new AlertDialog.Builder(
                        getActivity());

                LayoutInflater li = LayoutInflater.from(getActivity());
                View aboutView = li.inflate(
                        R.layout.kpoint_kapsule_about_view, null);

                TextView creatingInfoText = null;
                TextView descriptionText = null;

                String timestamp = kapTile.getTime_created();
                String creationinfo = null;
                if (timestamp != null) {
                    creationinfo = getString(R.string.kap_about_timestamp)
                            + " " + BaseKLibUtil.changeDateFormat(timestamp);

                }

                String author = kapTile.getOwner_displayname();
                if (author != null) {
                    creationinfo += (" " + getString(R.string.kap_about_author))
                            + " " + author;

                }

                if (creationinfo != null) {
                    creatingInfoText = (TextView) aboutView
                            .findViewById(R.id.kpoint_kap_about_creatinInfo);
                    creatingInfoText.setText(creationinfo);
                    creatingInfoText.setTypeface(robotoLightTypeface);
                }

                String description = kapTile.getDescription();

                descriptionText = (TextView) aboutView
                        .findViewById(R.id.kpoint_kap_about_description);
                if (description != null) {

                    descriptionText.setTypeface(robotoLightTypeface);
                    if (description.length() > 0) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText
                                .setText(R.string.kap_about_no_description_message);
                    }

                }

                int likeCount = kapTile.getLike_count();
                TextView linkTextView = (TextView) aboutView
                        .findViewById(R.id.kpoint_kap_about_likes);
                linkTextView.setTypeface(robotoLightTypeface);
                // Counts above 1 use the plural label; 0 and 1 use the singular one.
                if (likeCount > 1) {
                    linkTextView.setText(likeCount + " "
                            + getString(R.string.likes));
                } else {
                    linkTextView.setText(likeCount + " "
                            + getString(R.string.about_like));
                }

                int viewCount = kapTile.getView_count();
                TextView viewsTextView = (TextView) aboutView
                        .findViewById(R.id.kpoint_kap_about_views);
                viewsTextView.setTypeface(robotoLightTypeface);

                if (viewCount > 1) {
                    viewsTextView.setText(viewCount + " "
                            + getString(R.string.views));
                } else {
                    viewsTextView.setText(viewCount + " "
                            + getString(R.string.view));
                }

                KapsuleViewFragment.this.mKapViewSession.toggleUserInitiatedPause(Boolean.TRUE);
                dialogs.setTitle(R.string.kap_about);
                dialogs.setIcon(R.drawable.kpoint_logo);
                dialogs.setView(aboutView);
                dialogs.setPositiveButton(R.string.ok, null);
                dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KapsuleViewFragment.this.mKapViewSession.toggleUserInitiatedPause(Boolean.FALSE);
                    }
                });
                dialogs.create().show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        getActivity());
                dialog.setTitle(R.string.kap_about);
                dialog.setMessage(R.string.still_loading_message);
                dialog.setPositiveButton(R.string.ok, null);
                dialog.show();
            }
        } else {
		    Log.e(TAG, "showAbout: i m not yet added");
        }
	}

	/**
	 * Shows appshare in the primary pane: the webview for streamed non-binary appshare, the native
	 * viewer otherwise. Slides and the mod view are hidden and annotations cleared.
	 */
	private void showAppShareWebblock() {
		doAnnotationsCheck();
		mMediaKapTextureView.setOnTouchListener(this);
		mModTextureView.setOnTouchListener(this);
		mSlideImageView.setOnTouchListener(this);
		if(!mKapTile.isDownLoaded_flag() &&
				!mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin()){
			mAppshareWebblock.setOnTouchListener(this);
			mAppshareWebblock.setVisibility(View.VISIBLE);
		}else{
			mAsViewer.setOnTouchListener(this);
			mAsViewer.setVisibility(View.VISIBLE);
		}
		mSlideImageView.setVisibility(View.GONE);
		reSizeModVideoView(false);
	}

	/**
	 * Toggles the bookmark strip. Opening pauses playback and hides the controls, closing restores
	 * them and plays; an empty bookmark list shows a toast instead.
	 */
	private void showHightLight() {

		if (bookmarksLayout.isShown()) {
			bookmarksLayout.setVisibility(View.GONE);
			bookmarksLayout.bringToFront();
			mPlayerControlLayout.setVisibility(View.VISIBLE);
			highlightCardView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.VISIBLE);
			playKapsule();

		} else {
			if(mKapBookmarkList.size() == 0) {
				Toast.makeText(getContext(), "No highlight present", Toast.LENGTH_LONG).show();
			}
			else {
				bookmarksLayout.setVisibility(View.VISIBLE);
				bookmarksLayout.bringToFront();
				mPlayerControlLayout.setVisibility(View.GONE);
				highlightCardView.setVisibility(View.GONE);
				searchView.setVisibility(View.GONE);
				mSeekBarFloatingLayout.setVisibility(View.GONE);
			 	pauseKapsule();
			}
		}

	}

	private void showKapVideoViewLayout() {
		mKapVideoViewLayout.setVisibility(View.VISIBLE);
		if(isRightPaneTV){
			mPresenterKapTextureView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloaded kapsules have no mod view, so nothing changes for them.
	 */
	private void showModVideoView() {
		if (mKapTile.isDownLoaded_flag()) return;
		reSizeModVideoView(true);
		mAsViewer.setVisibility(View.GONE);
	 	mSlideImageView.setVisibility(View.GONE);
		mAppshareWebblock.setVisibility(View.GONE);

	}

	/**
	 * In playlist mode shows the horizontal next-video strip; the UI tick calls this when under 6
	 * seconds remain.
	 */
	private void showPlayListVideoEnd() {
		if(isPlaylistMode) {
			videoEndPlaylist.setVisibility(View.VISIBLE);
			expandPlaylist.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds download choices from kapsule properties named "video.res." plus a height, highest
	 * first, and adds one step above the highest; 240 is the only choice when none exist. 360 and
	 * 240 become 480, 360, 240. All other controls stay unclickable until a choice or cancel.
	 */
	private void showResolutionScreen() {
		Map<String, Object> map = mKapViewSession.getKapsule().getProperties();
		resolutionList.clear();
		for (Map.Entry<String, Object> entry : map.entrySet())
		{
			System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
			if ((entry.getKey()).startsWith("video.res")) {
				String[] arrOfStr = entry.getKey().split("video.res.");
				// Element 1 holds the number after the prefix, e.g. 720 from "video.res.720".
				resolutionList.add(Integer.parseInt(arrOfStr[1]));
			}
		}
		if(resolutionList.size() == 0) {
			resolutionList.add(240);
		} else {
			Collections.sort(resolutionList, Collections.<Integer>reverseOrder());
			// also offer the next step above the highest available resolution
			switch (resolutionList.get(0)) {
				case 240:
					resolutionList.add(0,360);
					break;
				case 360:
					resolutionList.add(0,480);
					break;
				// 1080 is the top step and gets nothing added; other heights outside the list get
				// nothing either.
				case 1080:
					break;
				case 480:
					resolutionList.add(0,720);
					break;
				case 720:
					resolutionList.add(0,1080);
					break;
				default:break;
			}
		}
		selecteResolutionForVideoLayout.setVisibility(View.VISIBLE);
		searchView.setEnabled(false);
		searchView.setClickable(false);
		mSeekBar.setEnabled(false);
		mKpointFullscreenImagebutton.setClickable(false);
		highlightImageView.setClickable(false);
		kpoint_kap_video_mute_button.setClickable(false);
		mSeekbar_LinearLayout.setClickable(false);
		resolutionListAdapter.notifyDataSetChanged();
		artifactHelper.setClickAbleButton(false);
		mPlayPauseButton.setClickable(false);
	}

	private void showSlidesWebblock() {
		doAnnotationsCheck();
		mAsViewer.setVisibility(View.GONE);
		mSlideImageView.setVisibility(View.VISIBLE);
		mAppshareWebblock.setVisibility(View.GONE);
		reSizeModVideoView(false);

	}

	/**
	 * Whiteboards render in the slide view.
	 */
	private void showWhiteboardView() {
		showSlidesWebblock();
	}

	/**
	 * Shows or hides the progress dialog and, outside live events, hides play/pause while it is
	 * shown. Skipped when not attached.
	 */
	private void toggleProgressViewDialog(Boolean show) {
		Log.v(TAG, "toggleProgressViewDialog#called");
		if (!isAdded()) {
			Log.v(TAG, "toggleProgressViewDialog#not added yet");
			return;
		}
		if (show) {
			showProgressDialog(null);
		} else {
			dismissProgressDialog();
		}

		if(mPlayPauseButton!=null && !getLiveFlag().equals("LIVE_EVENT")) {
			int mode = show ? View.INVISIBLE : View.VISIBLE;
			mPlayPauseButton.setVisibility(mode);
		}
	}

	/**
	 * Shows the transcript line as a subtitle when the kapsule has transcripts and displays them,
	 * but hides it while the artifacts panel already shows the transcript.
	 */
	private void toggleTranScriptSubtitles(KapsuleTranscript transcript) {
		if (transcript == null) {
			return;
		}
		if (mKapViewSession.getKapsule().isShowTranscriptFlag() && mKapViewSession.getKapsule().isHas_transcript()) {
			if(artifactHelper.isCurrentArtifactViewTranscript()) {
				mTranScriptTextView.setVisibility(View.GONE);
			}else {
				mTranScriptTextView.setVisibility(View.VISIBLE);
			}
			mTranScriptTextView.bringToFront();
			mTranScriptTextView.setText(transcript.getText());
		}
	}

	/**
	 * Switches the panes to the media of a new timeline entry. The first media type decides the
	 * primary content, and a video entry moves the main video to the left. The presenter layout
	 * appears only for entries with more than one media while the video is on the right. Finally
	 * the layout is rechecked for a primary-pane presenter.
	 */
	private void toggleWebblock(KapsuleTimeLine currentZoomWebblock) {
		if (mKapViewSession == null || currentZoomWebblock == null) {
			return;
		}

		// Leaving a video entry brings the main video back to the right pane.
		if(isVideoViewInLeftPane && KapsuleViewUtil.getMediaTypeFromString(currentZoomWebblock.getMedia().get(0)) != KapsuleViewUtil.MediaType.Video){
			shiftVideoView(false);
		}
		if(!isVideoViewInLeftPane && isRightPaneTV && currentZoomWebblock.getMedia().size() > 1){
			showKapVideoViewLayout();
		}
		
		KapsuleViewUtil.MediaType mediaType = KapsuleViewUtil.getMediaTypeFromString(currentZoomWebblock.getMedia().get(0));
		// A single non-video media leaves no place for the presenter video.
		if(currentZoomWebblock.getMedia().size() == 1 && mediaType != KapsuleViewUtil.MediaType.Video){
			hideKapVideoViewLayout();
		}
		switch (mediaType) {
		case Video:
			shiftVideoView(true);
		
			break;
		case Slide:
			showSlidesWebblock();
			mZoomParentView = mSlideImageView;
			break;
		case Whiteboard:
			showWhiteboardView();
			break;
		case Appshare:
			showAppShareWebblock();
			// Native appshare content gets the new media position unless a seek is running, and
			// becomes the zoom target for annotations.
			if (mKapTile.isDownLoaded_flag() || mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin()) {
				
				if (mKapsuleStateManager.getCurrentKapsuleState()
						.compareToIgnoreCase("seek") != 0) {
					ASManager.getInstance().getAppshareSession().notifyMediaChange(mCurrentPosition);
				}
				if (mIsAnnotationsPresent) {
					mZoomCurrentView = (IViewZoomer) mAsViewer;
					mAnnotationsViewer.setCurrentZoomView(mAsViewer);
					mZoomParentView = mAsViewer;
					
				}
			}
		
			break;
		case Mod:
			showModVideoView();
			break;
		default:
			showSlidesWebblock();
			break;
		}

		checkAndRenderIfPrimaryPaneIsVideo();

	}

	
	
	/**
	 * Offline playback hides search, highlights, online-only artifact buttons and the download
	 * button.
	 */
	private void videoIsOffline() {
		searchView.setVisibility(View.GONE);
		highlightCardView.setVisibility(View.GONE);
		artifactHelper.hideButtonForOffline();
		downloadKapsuleImageView.setVisibility(View.GONE);
	}

	public IKapsuleObjectStateListener getKapsuleObjectStateListener(){
		return mKapsuleObjectStateListener;
	}

    public String getLiveFlag()
    {
        return liveflag;
    }

	/**
	 * Falls back to landscape when there is no activity or configuration.
	 */
	public int getOrientation() {
		if (getActivity() != null && getActivity().getResources() != null
				&& getActivity().getResources().getConfiguration() != null) {

			return getActivity().getResources().getConfiguration().orientation;
		} else {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
	}

    public int getPlaylistID()
	{
		return mPlaylistID;
	}

	/**
	 * Wraps the listener in a runnable for the scheduler thread; its onTimeUpdate posts the UI
	 * work.
	 */
	public Runnable getRunnableForTimeUpdate(
			IKapsuleTimeUpdateListener timeUpdateListener) {
		return new Runnable() {
			IKapsuleTimeUpdateListener listener = timeUpdateListener;

			@Override
			public void run() {
				listener.onTimeUpdate();
			}
		};

	}

	/**
	 * Per-tick UI work. It reads the player position and forwards it to every registered media
	 * session. Only in the kontinue state does it update timers and seekbar, drive the timeline
	 * sync helper and annotations, and store the next expected position.
	 */
	public Runnable getRunnableForUpdatingUI() {
		return new Runnable() {
			public void run() {
				// Ends silently once the kapsule ended or the fragment is leaving.
				if (isKapsuleEnded || isRemoving() || isDetached()) {
					return;
				}
				if (mKapMediaPlayer == null) {
					return;
				}
				String kapsuleState = mKapsuleStateManager
						.getCurrentKapsuleState();
				if (kapsuleState == null) {
					return;
				}

				int currentPosition = (int) mKapMediaPlayer.currentTime();

				// Update time related stuff
				for (Object o : mKapsuleStateManager.getRegisteredObjects()) {
					if (o instanceof IMediaSession)
						sendTimeUpdate((IMediaSession) o, currentPosition);
				}
				// Other states only forward the time, so the UI stays still while waiting or
				// seeking.
				if (kapsuleState.equalsIgnoreCase("none")) {
				} else if (kapsuleState.equalsIgnoreCase("ready")) {
				} else if (kapsuleState
						.equalsIgnoreCase("kontinue")) {

					mPlaybackTimerTextView
							.setText(KapsuleViewUtil.getFormattedTime((long) currentPosition));
					long remainingTime = mKapsuleDuration
							- currentPosition;

					mRemaningPlaybackTimerTextView.setText("-"
							+ KapsuleViewUtil.getFormattedTime(remainingTime));


					mSeekBar.setProgress(currentPosition);

					// Sync timeline
					if (!KapsuleUtil.isVideoOnlyKapsule(mKapViewSession
							.getKapsuleMetaInfo())) {
						mKapTimelineSyncHelper
								.processTimeline((long) currentPosition);
					}
					// Sync timeline transcript
					if (mKapViewSession.getKapsule().isHas_transcript()
							&& mKapViewSession.getKapsule().isShowTranscriptFlag())
						mKapTimelineSyncHelper
								.processKapTranscript((long) currentPosition);

					if (mModHelper != null) {
						mModHelper.processMediaOnDemand((long) currentPosition);
					}

					mKapTimelineSyncHelper
							.processKapBookmark((long) currentPosition);
					mKapTimelineSyncHelper
							.processKapQuestion((long) currentPosition);
					mKapTimelineSyncHelper
							.processKapComment((long) currentPosition);
					mKapTimelineSyncHelper
							.processKapPoll((long) currentPosition);
					// Annotations
					if (mIsAnnotationsPresent) {
						// Annotations past their time end first, then those now due are shown.
						mAnnotationsViewer.end(currentPosition);
						mAnnotationsViewer.process(currentPosition);
					}

					// Stores the read position plus one TIMER_UPDATE_RESOLUTION, so
					// mCurrentPosition runs one tick ahead of the value just shown.
					mCurrentPosition = currentPosition += KapsuleViewSession.TIMER_UPDATE_RESOLUTION;

                    Log.i("PLAYBACK_DEBUG","REMAIN +"+remainingTime);

                    // Under 6 seconds remaining, the playlist end strip appears.
                    if (remainingTime < 6000) {
                        showPlayListVideoEnd();
                    }

				} else if (kapsuleState
						.equalsIgnoreCase("seek")) {
				} else if (kapsuleState.equalsIgnoreCase("wait")) {
				}
			}
		};
	}

	/**
	 * Draws the rootView field, with its progress text set, into a bitmap drawable. The view is
	 * measured unconstrained, laid out at that natural size and drawn into an ARGB_8888 bitmap.
	 */
	public Drawable getThumb(String progress) {
		((TextView) rootView.findViewById(R.id.tvProgress)).setText(""+progress);


		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Bitmap b = Bitmap.createBitmap(rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
		rootView.draw(c);
		return new BitmapDrawable(getResources(), b);
	}

    public ArrayList<String> getUserSavedList()
	{
		return userSavedList;
	}

	public long getVideoDuration() {
		return mKapsuleDuration;
	}

	/**
	 * Closes whichever overlay is open: settings, in-video search results, or the expanded
	 * playlist, which falls back to its collapsed header.
	 */
	public void hideSettingLayout(){
		if(kpoint_kapsule_view_setting_layout!=null && kpoint_kapsule_view_setting_layout.isShown()){
			kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
		}
		if(kapsuleSearchScrollView!=null && kapsuleSearchScrollView.isShown()){
			kapsuleSearchScrollView.setVisibility(View.GONE);
		}
		if(expandedViewOfPlaylist!=null && expandedViewOfPlaylist.isShown()){
			expandedViewOfPlaylist.setVisibility(View.GONE);
            initialView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Restarts the auto-hide timer. Every 5 seconds, starting 5 seconds from now, it hides the
	 * controls unless playback is paused (play/pause selected) or the user touched them since the
	 * last run. A touch only clears the flag, so hiding waits one more period.
	 */
	public void initFloatingTimer() {
		if (mDismissFloatingVTimer != null) {
			mDismissFloatingVTimer.cancel();
			mDismissFloatingVTimer = null;
		}
		mDismissFloatingVTimer = new Timer();
		mDismissFloatingVTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				// The timer thread outlives detaching; without an activity there is nothing to
				// update.
				if (getActivity() == null) {
					Log.v(TAG, "initFloatingTimer#activity null. returning...");
					return;
				}
				runOnUi(new Runnable() {

					@Override
					public void run() {
						Log.v(TAG,
								"changeFloatingViewVisibility#run#orientation: "
										+ getOrientation());

						if (mPlayPauseButton.isSelected()) {
							return;
                        }
						else if (isFloatingViewTouched()) {

							userActivityOnView = false;

						} else {
							mSeekBarFloatingLayout.setVisibility(View.GONE);
							 mPlayerControlLayout.setVisibility(View.GONE);
							 highlightCardView.setVisibility(View.GONE);
							 liveViewCount.setVisibility(View.GONE);
							 searchView.setVisibility(View.GONE);

							 changeActionbarVisibility(false);

							if(mInSearchMode && showSearchLayout){
								toggleNextPrevBookmarksButtons(false);

							}else
								toggleNextPrevBookmarksButtons(true);

						}

					}

				});

			}

		}, 5000L, 5000L);

	}

	public boolean isInSearchMode() {
		return mInSearchMode;
	}

	public boolean isInitializeSearchInKap() {
		return mInitializeSearchInKap;
	}

	public boolean isKapsuleEnded() {
		return isKapsuleEnded;
	}

	public boolean isKapsulePaused() {
		return mUserPaused;
	}

	public Boolean isKapsuleResumed() {
		return isKapsuleResumed;
	}

	public boolean isPlaylistLayoutVisible() {
		if (expandedViewOfPlaylist != null && expandedViewOfPlaylist.isShown()) {
			return true;
		}
		return false;
	}

	public boolean isPodcastVideo() {
		return is_podcast;
	}

	public boolean isSearchInsideLayoutVisibile() {
		if(kapsuleSearchScrollView!=null)
		return kapsuleSearchScrollView.isShown();
		else return false;
	}

	public boolean isSettingLayoutVisible() {
		if (kpoint_kapsule_view_setting_layout != null
				&& kpoint_kapsule_view_setting_layout.isShown())
			return true;
		else
			return false;
	}

	public boolean isVismarkPagerVisible() {
		return artifactHelper.isVismarkPagerVisible();
	}

    @Override
    public void isVismarksMadeVisible(boolean bool)
    {
        // Kept so the next layout pass gives the vismark bar a fifth of the width in landscape.
        mIsVismarkBarVisible = bool;
    }

	/**
	 * Portrait places the artifacts panel below the search view with the media height and a black
	 * background. Any other value, including the 0 passed by the search view's close listener,
	 * places it below the media layout and shows comments.
	 */
	@Override
	public void moveArtifactHelperToTopOrBottom(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, mediaHeight);
			params.addRule(RelativeLayout.BELOW, R.id.kpoint_kap_view_action_search1);
			mArtifactsLayout.setLayoutParams(params);
			mArtifactsLayout.setBackgroundColor(Color.BLACK);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.mediaLayout);
			mArtifactsLayout.setLayoutParams(params);

			artifactHelper.checkAndHideHighlightIfLive(getLiveFlag());

			artifactHelper.showComment();
		}
	}

	/**
	 * Runs after the views exist. It records the orientation, sizes the cover to 16:9 for the
	 * screen and loads the thumbnail. It also sets up gesture detection and warns about a missing
	 * network unless playing locally. The progress dialog covers this work.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated: fragment init. kapViewSession: "
				+ mKapViewSession);
		currentOrientation = getOrientation();
		artifactHelper.setOrientation(currentOrientation);

        timeStart = new Date().getTime();
        toggleProgressViewDialog(true);
		initScreenInfo(true);

		coverLayout = (LinearLayout) getView().findViewById(R.id.kpoint_kapsule_view_cover_layout);

		RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverLayout
				.getLayoutParams();
		int w=0;
		int h=0;
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			h = screenHeight;
			// Landscape at 1080 px high gives a 1920 px wide cover.
			w = (screenHeight*16)/9;
		}else if(getOrientation()==Configuration.ORIENTATION_PORTRAIT){
			w = screenWidth;
			h = (screenWidth*9)/16;
		}

		coverLayoutParams.width = w;
		coverLayoutParams.height = h;
		coverLayout.setLayoutParams(coverLayoutParams);
		coverImage = (NetworkImageView) getView().findViewById(R.id.kpoint_kapsule_view_cover_imageview);

        coverLayout.setVisibility(View.VISIBLE);

		if(mKapViewSession.getKapsule()!= null && mKapViewSession.getKapsule().getThumbnail_url() != null) {
			kpointConfig.getUser().getCabsSession();
			KPointRESTClient mRESTWrapper = KPointRESTClient.getInstance();
			ImageLoader imageLoader = mRESTWrapper.getImageLoader();
			coverImage.setImageUrl(mKapViewSession.getKapsule().getThumbnail_url(), imageLoader);
		}
		if (mKapTile != null)
			renderKapsuleInfo(mKapTile);
		Log.i(TAG, "onActivityCreated: views initialized");

		// The gesture listener calls back into the onKapsuleView methods; onTouch feeds it events.
		mGestureListener = new KapsuleViewGestureListener(this);
		mGestureDetector = new GestureDetector(getActivity(), mGestureListener);

		Log.v(TAG, "onActivityCreated: w: "
				+ mPrimaryMediaPane.getLayoutParams().width + " h: "
				+ mPrimaryMediaPane.getLayoutParams().height);

		final KPointSettingsManager settingsManager = KPointSettingsManager
				.getInstance(kpointConfig);

		if (!settingsManager.getNetworkState()) {
			if (mKapViewSource != null
					&& !mKapViewSource
							.equalsIgnoreCase("local"))
				showNetworkStatusOnUI(true);
		}
        toggleProgressViewDialog(false);
	}

	@Override
	public void onAddBookmarkSuccess(KapsuleBookmark bookmark) {
		mKapTimelineSyncHelper.setKapBookmark(artifactHelper.getmKapBookmarkList());
	}

	@Override
	public void onAskQuestionSuccess(List<KapsuleQuestion> mKapQuestionList) {
		mKapTimelineSyncHelper.setKapQuestion(mKapQuestionList);
	}

	/**
	 * The host activity must implement IKapsuleViewFragmentListener; any other activity fails at
	 * once with a ClassCastException naming it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach: called");
		try {
			mKapViewFragmentListener = (IKapsuleViewFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement IKapsuleViewFragmentListener");
		}
	}

	public void onBackPressed() {

		artifactHelper.closePagerView(true);
	}

	/**
	 * Play/pause treats the selected state as paused. Resuming after the end asks the activity to
	 * reload the kapsule from the start, except in live events. Otherwise the viewer is reported
	 * as kontinue or wait, and downloaded appshare or slide sessions are resumed or paused
	 * directly.
	 */
	@Override
	public void onClick(View v) {
		if(v == mPlayPauseButton) {
			if(mPlayPauseButton.isSelected()) {
				//Paused -> Play
				Log.v(TAG, "onCheckedChanged#kapsule paused");
				if (isKapsuleEnded && !getLiveFlag().equals("LIVE_EVENT")) {
					mKapViewFragmentListener.onLoadNewKapsuleRequested(mKapTile.getKapsule_id(), mKapViewSource, mChannelName, mPlaylistID,mAccessCode, true, true); //If kapsule ends we need to replay the kapsule from the begining. So kapsule_id, viewSource is send to the activity
					return;
				}
				mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
				if (mKapViewSession.isDownloadedKapsule()) {
					if (mKapViewSession.getKapsuleMetaInfo().isASPresent()) {
						mKapViewSession.getAppshareSession().resume();
					} else if (mKapViewSession.getKapsuleMetaInfo().isSlidePresent()
							|| mKapViewSession.getKapsuleMetaInfo().isScribblingPresent()) {
						mKapViewSession.getSlideshareSession().resume();
					}
				}
				mUserPaused = false;
				mPlayPauseButton.setSelected(false);
				mPlayPauseButton.setImageResource(R.drawable.pause_circle);


			} else {
				//Play -> Paused
				Log.v(TAG, "onCheckedChanged#kapsule playing");
				mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "wait");
				if (mKapViewSession.isDownloadedKapsule()) {
					if (mKapViewSession.getKapsuleMetaInfo() != null
							&& mKapViewSession.getKapsuleMetaInfo().isASPresent()) {
						mKapViewSession.getAppshareSession().pause();
					} else if ((mKapViewSession.getKapsuleMetaInfo() != null && mKapViewSession
							.getKapsuleMetaInfo().isSlidePresent())
							|| mKapViewSession.getKapsuleMetaInfo().isScribblingPresent()) {
						mKapViewSession.getSlideshareSession().pause();
					}
				}
				mUserPaused = true;
				mPlayPauseButton.setSelected(true);
				mPlayPauseButton.setImageResource(R.drawable.ic_play_circle);


			}
		}else if(v == mKpointFullscreenImagebutton) {
			// Rotation through the button is not a trip to the background, so onStop must not flag
			// the activity for destruction.
			dismissActivityOnBackground =false;
			rotateOrientation();
		}
	}

	/**
	 * Handles rotation in place: re-measures the screen, re-lays panes and controls for the new
	 * orientation and redraws search markers at the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged#Config is changed : ");
		super.onConfigurationChanged (newConfig);
		initScreenInfo(true);
		artifactHelper.enableDisableVismarksBar(newConfig.orientation);
		initViewsByOrientation();
		if(mInSearchMode)
			renderSearchInKapsuleUIComponents(screenWidth);
		setActionBarTheme();
		getActivity().setTitle("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate: called");
		super.onCreate(savedInstanceState);
		// Reads the ids written by newInstance; absent keys keep the defaults, -1 for the
		// playlist.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mKapsuleId = getArguments().getString("kapsule_id");
			if(getArguments().containsKey("trk_channel")) {
				mChannelName = getArguments().getString("trk_channel", null);
			} if(getArguments().containsKey("trk_playlist"))
				mPlaylistID = getArguments().getInt("trk_playlist", -1);
			if(getArguments().containsKey("accessCode"))
				mAccessCode = getArguments().getString("accessCode", null);
		}
		setHasOptionsMenu(true);
	}

	/**
	 * Inflates the kapsule view menu and sets up its search view.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(TAG, "onCreateOptionsMenu: called");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.kap_view_fragment_menu, menu);
		mMenu = menu;
		final MenuItem myActionMenuItem = menu.findItem(R.id.kpoint_kap_view_action_search);
		// This menu search view is a separate instance from the searchView field bound in
		// onViewCreated.
		final SearchView searchView = (SearchView) mMenu.findItem(R.id.kpoint_kap_view_action_search).getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setSubmitButtonEnabled(true);
		searchView.setMaxWidth(Integer.MAX_VALUE);
		
			// Live events hide menu search; local playback also hides it and the related item.
			if(getLiveFlag().equals("LIVE_EVENT")){
				myActionMenuItem.setVisible(false);
			}

		// Bound here for renderItemsOnLoginStatusChange.
		mDownloadKapsuleMenuItem = menu.findItem(R.id.kpoint_kap_view_action_download);

		if (mKapViewSource != null &&
				mKapViewSource.equals("local")) {
			myActionMenuItem.setVisible(false);
			menu.findItem(R.id.kpoint_kap_view_action_related).setVisible(false);
		}

		mShareKapsuleMenuItem = mMenu.findItem(R.id.kpoint_kap_view_action_share);

		searchView.setIconified(true);
		final LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rl.setMargins(0, 30, 8,0);
		ll.setLayoutParams(rl);
		ImageView v = (ImageView)searchView.findViewById(R.id.search_go_btn);
		v.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_vega));
		ImageView v1 = (ImageView) searchView.findViewById(R.id.search_close_btn);
		v1.setImageDrawable(getResources().getDrawable(R.drawable.ic_times_vega));
		View searchPlateView = searchView
				.findViewById(searchView
						.getContext()
						.getResources()
						.getIdentifier("android:id/search_plate", null,null));
		final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		// A threshold of 0 lets suggestions show without typing.
		searchAutoComplete.setThreshold(0);
		searchAutoComplete.showDropDown();
		searchAutoComplete.setHintTextColor(Color.GRAY);
		searchAutoComplete.setDropDownWidth(60);
		searchAutoComplete.setHint("Search");
		searchAutoComplete.setTextColor(Color.WHITE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView: called");
		View rootView = inflater.inflate(
				R.layout.kpoint_kv_kapsule_view_fragment, container, false);
		// The instance survives configuration changes, so players, timers and the session live on
		// while the views are recreated.
		setRetainInstance(true);
		resetValues();
		return rootView;
	}

	/**
	 * Release the resources of the MediaPlayer
	 */
	@Override
	public void onDestroy(){
		// Players, surface textures and every timer are released on each destroy.
		super.onDestroy();
		Log.i(TAG, "onDestroy: called");
		// Holds the main player's video height for the final progress report.
		int videowidth = 0;
		if (mKapMediaPlayer != null) {
			videowidth = mKapMediaPlayer.getVideoHeight();
		}
		if (mKapMediaPlayer != null) {
			if (mKapMediaPlayer.isPlaying()) {
				mKapMediaPlayer.stop();
			}
			mKapMediaPlayer.release();
			mKapMediaPlayer = null;
		}
		if (mModMediaPlayer != null) {
			if (mModMediaPlayer.isPlaying()) {
				mModMediaPlayer.stop();
			}
			mModMediaPlayer.release();
			mModMediaPlayer = null;
		}
		if (mKapSurfaceTexture != null) {
			mKapSurfaceTexture.release();
			mKapSurfaceTexture = null;
		}
		if (mModSurfaceTexture != null) {
			mModSurfaceTexture.release();
			mModSurfaceTexture = null;
		}

		if(mRecPlaybackTimer != null){
			mRecPlaybackTimer.cancel();
			mRecPlaybackTimer=null;
		}


		if ( mKapsuleTickScheduledFuture != null) {
			Log.i(TAG, "onDestroy: mKapsuleTickScheduledFuture canceled");
			mKapsuleTickScheduledFuture.cancel(true);
			mKapsuleTickScheduledFuture = null;
		}
		if (mHeartbeatTimer != null) {
			mHeartbeatTimer.cancel();
			mHeartbeatTimer = null;

		}
		if (mkeepSessionAliveTimer != null) {
			mkeepSessionAliveTimer.cancel();
			mkeepSessionAliveTimer = null;
		}
		if(mDismissFloatingVTimer != null) {
			mDismissFloatingVTimer.cancel();
			mDismissFloatingVTimer =null;
		}
		// The rest of the teardown runs only after setBackPress(true); otherwise session, helpers
		// and listeners stay in place.
		if (!onBackPress)
			return;
		mSurfaceTextureListenerForWebKap = null;
		mSurfaceTextureListenerForPresenterKap = null;
		mModSurfaceTextureListener = null;
		if (mKapsuleStateManager != null) {
			mKapsuleStateManager.setKpointStateCheckListener(null);
		}
		if(mKapViewSession.getKapsuleViewListener()!=null)
			mKapViewSession.setKapsuleViewSessionListener(null);
		if (mAppshareWebblock != null) {
			mAppshareWebblock.stopLoading();
			mAppshareWebblock.reset();

			mAppshareWebblock = null;
		}
		try {
			KPointStorageManager.getInstance(kpointConfig).removeUnzippedPackage(mKapTile);
			Log.i(TAG, "onDestroy : removed unzipped kapsule");
		} catch (Exception e) {
			Log.e(TAG, "onDestroy : could not remove unzipped kapsule : ", e);
		}


		// Downloaded kapsules record the final view interval unless ended and post analytics on a
		// background thread; streamed ones report the range not yet reported, outside
		// high-precision mode.
		if(mKapTile.isDownLoaded_flag()){
			if(!isKapsuleEnded)
				mKapViewSession.getKapsuleViewAnalyticsManager().trackViewInterval(mKapViewSession.getKapsuleViewAnalyticsManager().getKapsuleBeginTime(), mCurrentPosition, -1L, 0, 0);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					KPointAnalyticsManager.getInstance().postAnalytics(null,kpointConfig,thirdPartyApp);
				}
			});
			t.start();
		} else {
			if (!isKapsuleEnded) {
				if (mCurrentPosition > recPlaybackOffsetFrom && !highPrecisionEnable)
					mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(recPlaybackOffsetFrom, mCurrentPosition, videowidth);
				recPlaybackOffsetFrom = mCurrentPosition;
			}
		}


		// The sync helper is reset and dropped, ending timeline callbacks into this fragment.
		if (mKapTimelineSyncHelper != null) {
			mKapTimelineSyncHelper.reset();
			mKapTimelineSyncHelper = null;
		}

		mKapsuleViewer = null;
		mKapsuleObjectStateListener = null;
		if(mKapsuleStateManager != null)
			mKapsuleStateManager.setKpointStateCheckListener(null);
		mKapsuleStateManager = null;
		if(mKapViewSession.getKapsuleViewListener()!=null)
			mKapViewSession.setKapsuleViewSessionListener(null);
		if (mKapViewSession != null)
			mKapViewSession.reset();
		mKapViewSession = null;

		mKapViewFragmentListener = null;
		if(mModHelper!=null){
			mModHelper.reset();
			mModHelper=null;
		}
		mRelatedKapsulesList = null;
		mSeekBar.setOnSeekChangeListener(null);
		mSeekBar = null;
		if(mAsViewer != null) {
			ASManager.getInstance().reset();
			mAsViewer = null;
		}
		if(mAnnotationsViewer != null) {
			mAnnotationsViewer.reset();
			mAnnotationsViewer = null;
		}
		mAnnotations = null;
		if(mZoomCurrentView != null) {
			mZoomCurrentView.setParentFrame(null);
			mZoomCurrentView = null;
		}
		mZoomParentView = null;
		mThumbnailImageView = null;
		resetViews();
		artifactHelper.reset();
		BaseKLibUtil.callGarbageCollector();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach: called");
		// Resume the viewer unless the user paused it
		if(!mUserPaused && mKapViewSession!=null) {
			Log.v(TAG, "onDetach: resuming KapsuleViewer");
			mKapViewSession.toggleUserInitiatedPause(false);
		}
		super.onDetach();
	}

	/**
	 * Defines the behavior when annotation disappears on the screen.
	 */
	@Override
	public void onKapsuleAnnotationDisappeared(String annotationName, String annoType) {

		// ZOOM annotations end the zoom; text annotations are hidden and dropped by tag.
		if(annoType != null && annoType.equalsIgnoreCase("ZOOM")) {
			mZoomCurrentView.endZoom();

		}
		// Tags hold the annotation id as an Integer, so its text is compared with annotationName.
		for(int x = 0; x < mAnnotations.size(); x++){
			if( mAnnotations.get(x).getTag().toString().equalsIgnoreCase(annotationName)){
				mAnnotations.get(x).setVisibility(View.GONE);
				mAnnotations.remove(x);
			}
		}
	}

    @Override
    public void onKapsuleAnnotationsAppeared(final KapsuleAnnotation annotation) {

        // Annotations are drawn only for downloaded kapsules or binary appshare, where the native
        // viewer is used.
        if (!(mKapTile.isDownLoaded_flag()) && !(mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin())) {
            return;
        }
        if (annotation.getAnnotation_type().equalsIgnoreCase("ZOOM")) {
            // ZOOM annotations zoom the current view into the rectangle from calculateScaledXY
            // inside the primary pane.
            mZoomCurrentView.setParentFrame(mPrimaryMediaPane);
            float[] changexy = calculateScaledXY(annotation);
            mZoomCurrentView.startZoom(changexy);
        } else {
            final TextView annotationView = new TextView(kpointConfig.getApplicationContext());

            final float height = setHeight(annotation);
            final float[] changexy = calculateScaledXY(annotation);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ANNOTN_MAX_WIDTH, (int) height);
            annotationView.setLayoutParams(layoutParams);
            annotationView.setPadding(ANNOTN_CON_PADDING, ANNOTN_CON_PADDING,
                    ANNOTN_CON_PADDING, ANNOTN_CON_PADDING);
            annotationView.setText(annotation.getText());
            annotationView.setTextColor(Color.parseColor(annotation.getColor()));
            annotationView.setBackgroundColor(Color.parseColor(annotation.getBackground_color()));
            annotationView.setTextSize((float) annotation.getSize());

            final float[] chageInAnnotation = calculateChangeInAnnotnPosition(annotation,
                    annotationView, height);
            // Position is the anchor plus the alignment shift; anchor (500, 300) with TOP and
            // CENTER gives (400, 300).
            annotationView.setX(changexy[0] + chageInAnnotation[0]);
            annotationView.setY(changexy[1] + chageInAnnotation[1]);
            annotationView.setTag(Integer.valueOf(annotation.getId()));
            mPrimaryMediaPane.addView(annotationView);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    annotationView.setVisibility(View.VISIBLE);
                    annotationView.bringToFront();
                }
            });
            mAnnotations.add(annotationView);
        }
    }

    @Override
    public void onKapsuleAnnotationsSuccess(List<KapsuleAnnotation> list) {
        // An empty list or a missing kapsule turns annotations off; the same content check as in
        // onKapsuleAnnotationsAppeared applies before the viewer is created.
        if (list.size() == 0 || mKapTile == null) {
            mIsAnnotationsPresent = false;
            return;
        }
        if (!(mKapTile.isDownLoaded_flag()) && !(mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin())) {
            return;
        }
        mIsAnnotationsPresent = true;
        mAnnotationsViewer = new LKapsuleAnnotationsViewer(this, mZoomCurrentView);
        mAnnotationsViewer.set(list);
        mAnnotations = new ArrayList<TextView>();
    }

    /**
     * invoked when user short taps on an artifact from list
     */
    @Override
    public void onKapsuleArtifactClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType artifactType, KapsuleComment comment, SearchInKapsuleObject searchObject, boolean shouldScroll) {
        // Bookmark taps seek to the bookmark and close the strip. Search-result taps close the
        // results, resume, seek and collapse the search view. Both record the selection in
        // analytics.
        if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark) {
            KapsuleBookmark bookmark = mKapBookmarkList.get(position);
            seekKapVideoView((int) bookmark.getRel_offset());

            mKapViewSession.getKapsuleViewAnalyticsManager()
                    .trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark, bookmark.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectBookmarkTab);
            if(bookmarksLayout.isShown())
                bookmarksLayout.setVisibility(View.GONE);
        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown) {
            kapsuleSearchScrollView.setVisibility(View.GONE);
            playKapsule();
            int playPos = searchObject.getRel_offset();
            seekKapVideoView(playPos);
            searchView.clearFocus();
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
            highlightCardView.setVisibility(View.VISIBLE);
                    mKapViewSession.getKapsuleViewAnalyticsManager()
                            .trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, searchObject.getId(),
                                    IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectSearch);
        }
    }

    @Override
    public void onKapsuleBookmarkAppeared(KapsuleBookmark bookmark, int index) {
        // Remembered so the bookmark buttons step from the bookmark just reached.
        mCurrBookmarkIndex = index;
        Log.v(TAG, "onBookmarkAppeared: time: " + bookmark.getRel_offset() + " index: " + index);
        artifactHelper.onKapsuleBookmarkAppeared(bookmark, index);
    }

    @Override
    public void onKapsuleBookmarksSuccess(final List<KapsuleBookmark> listBookmarks) {

        // The first bookmark's thumbnail becomes the first seek preview image.
        String fishEyeThumbnailPath = null;
        if (listBookmarks != null && listBookmarks.size() != 0) {
            String thumbnailPath = listBookmarks.get(0).getThumbnail_path();
            if (thumbnailPath != null && !thumbnailPath.equalsIgnoreCase("null") && (thumbnailPath.length() > 0)) {
                fishEyeThumbnailPath = mKapViewSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(thumbnailPath);
            }
        }
        mKapBookmarkList = listBookmarks;
        mKapArtBookmarksAdapter = new KapsuleBookmarksAdapter(getContext(), kpointConfig, getKapViewSession().getKapsule(),mKapViewSession,listBookmarks, this);
        bookmarksRecyclerView.setAdapter(mKapArtBookmarksAdapter);
        bookmarksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        final String fishEyeThumbnail = fishEyeThumbnailPath;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                mKapTimelineSyncHelper.setKapBookmark(listBookmarks);

                if (fishEyeThumbnail != null) {
                    ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
                    mThumbnailImageView.setImageUrl(fishEyeThumbnail, imageLoader);
                }
                // One bookmark or none leaves nothing to step through.
                if (listBookmarks.size() <= 1) {
                    toggleNextPrevBookmarksButtons(false);
                }
            }
        });
    }

    @Override
    public void onKapsuleCommentAppeared(KapsuleComment comment, int index) {
        Log.v(TAG, "onCommentAppeared: called time: " + comment.getRel_offset() + " index: " + index);
    }

    @Override
    public void onKapsuleCommentsSuccess(KapsuleCommentsList listComments) {
        mKapTimelineSyncHelper.setKapComment(listComments.getList());
    }

    /**
     * Hides the controls, then either tells the activity the kapsule ended or, when quizzes exist,
     * skips that once and clears the flag. Non-live kapsules then get the end screen and related
     * list; the quiz flag is captured first so the end screen still sees it.
     */
    public void onKapsuleEnd() {

        changeFloatingViewVisibility(true);
        dismissProgressDialog();
        boolean containsQuiz = mContainsQuiz;
        if(!mContainsQuiz) {
            mKapViewFragmentListener.onKapsuleEnd();
        }
         else{
            mContainsQuiz = false;
        }

        if(!liveflag.equals("LIVE_EVENT")) {
            if (mEndScreenHelper == null)
                mEndScreenHelper = new EndScreenHelper(this, mKapTile, mChannelName,
                        mPlaylistID, mKapViewSession);
            mEndScreenHelper.showScreen(mKapViewSource, mAccessCode, containsQuiz, getResources().getConfiguration().orientation);

            if (mKapViewFragmentListener != null) {
                mKapViewFragmentListener.showRelatedKapsule(mKapTile, mRelatedKapsulesList, false);
            } else {
                Log.e(TAG, "onOptionsItemSelected: kapsule view fragmentlistener is null");
            }
        }
    }

    /**
     * Renders loaded metadata on the UI thread: cover image, title, and an unsupported-kapsule
     * error, which in playlist mode skips to the next item instead.
     */
    @Override
    public void onKapsuleInfoSuccess() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                renderKapsuleInfo(mKapViewSession.getKapsule());
                coverLayout.setVisibility(View.VISIBLE);
                kpointConfig.getUser().getCabsSession();
                ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
                coverImage.setImageUrl(mKapViewSession.getKapsule().getThumbnail_url(), imageLoader);
                artifactHelper.setTitle(mKapViewSession.getKapsule());
                if (!mKapViewSession.getKapsule().isKapsuleViewSupportedInApp()) {
                    if (isPlaylistMode) {
                        mKapViewFragmentListener.onShowNext();
                        return;
                    }
                    BaseKLibUtil.showYouTubeKapsuleError(getActivity(), mKapViewSession.getKapsule());
                }
            }
        });

        // the indicator is shown only for HLS-only kapsules that can be viewed in the app
        if (mKapViewSession.getKapsule().getProperties() != null
                && mKapViewSession.getKapsule().getProperties().get("hlsonly") != null
                && mKapViewSession.getKapsule().getProperties().get("hlsonly").toString().equals("true")
                && mKapViewSession.getKapsule().isKapsuleViewSupportedInApp()) {
            // The indicator shows only for HLS-only kapsules that the app can play.
            hlsOnlyIndicatorView.setVisibility(View.VISIBLE);
        } else {
            hlsOnlyIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks quiz presence and shows a start poll at once when playback already runs from the
     * beginning, under one second in.
     */
    @Override
    public void onKapsuleQuizSuccess(List<KapsuleQuiz> listQuizzes) {
        if (listQuizzes.size() != 0) {
            mContainsQuiz = true;
        }
        mKapTimelineSyncHelper.setKapPoll(artifactHelper.getKapPollsList());

        if (isKapsuleReadyToPlay && mCurrentPosition < 1000 && mKapViewFragmentListener.IsKapsuleViewStartFrombeging())
        runOnUi(new Runnable() {
            @Override
            public void run() {
                artifactHelper.onPollAppreared(null, KapsuleMCQ.AppearAt.START);
            }
        });
    }

    /**
     * Called once all registered objects are ready. Sends the startup time to analytics and marks
     * the state manager ready. Moves the main view, viewer and any appshare or slide session to
     * kontinue, and starts the fixed-delay tick that drives getRunnableForUpdatingUI.
     */
    @Override
    public void onKapsuleReady() {
        Log.v(TAG, "onKapsuleReady#kapsule ready to play");

        mKapViewFragmentListener.onKapsuleAttainedReadyState();

        // Turns the stored start time into milliseconds elapsed since onActivityCreated.
        timeStart=new Date().getTime()-timeStart;

        boolean hlspresent = false;
        if(KapsuleUtil.isHLSPresent(mKapViewSession.getKapsuleMetaInfo()) && !mKapTile.isDownLoaded_flag()){
            hlspresent = true;
        }
        mKapViewSession.getKapsuleViewAnalyticsManager().analyticsPlaybackStart(timeStart,hlspresent);

        Log.i(TAG, "onKapsuleReady#kapsule ready to play"+ timeStart+"       "+ mCurrentPosition);
        mKapsuleStateManager.setKapsuleReady(true);
        if (mKapsuleTickScheduledFuture != null) {
            mKapsuleTickScheduledFuture.cancel(true);
            mKapsuleTickScheduledFuture = null;
        }
        /**
         * tell activity
         */
        mKapViewFragmentListener.onKapsuleAttainedReadyState();
        mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, "kontinue");
        mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
        if (mKapViewSession.getKapsuleMetaInfo().isASPresent()) {
                mKapsuleObjectStateListener.onStateChanged(mKapViewSession.getAppshareSession(), "kontinue");
        }
        if (mKapViewSession.getKapsuleMetaInfo().isSlidePresent() || mKapViewSession.getKapsuleMetaInfo().isScribblingPresent()) {
            mKapsuleObjectStateListener.onStateChanged(mKapViewSession.getSlideshareSession(), "kontinue");
        }
        // Fixed delay: each tick waits TIMER_UPDATE_RESOLUTION ms after the previous run ends,
        // starting at once.
        mKapsuleTickScheduledFuture = mScheduledExecutorService.
                scheduleWithFixedDelay(getRunnableForTimeUpdate(this), 0, KapsuleViewSession.TIMER_UPDATE_RESOLUTION, TimeUnit.MILLISECONDS);
        Log.v(TAG, "onKapsuleReady#hiding dialog");

        runOnUi(new Runnable() {
            @Override
            public void run() {
                toggleProgressViewDialog(false);
                changeFloatingViewVisibility(false);
                // When the first timeline entry starts after 0, the slide view shows until that
                // entry arrives.
                if(mKapViewSession.getKapsuleTimeline().get(0).getTimestamp()!=0)
                {
                    showSlidesWebblock();
                    if (mSlideImageView != null) {
                        mSlideImageView.setOnTouchListener(KapsuleViewFragment.this);
                    }
                }
            }
        });

        Log.i(TAG, "onKapsuleReady#kapsule ready to play HLS  "+ hlspresent);

        // Podcast kapsules show the full-size image over the player.
        if (mKapViewSession.getKapsule() != null && mKapViewSession.getKapsule().getThumbnail_url() != null &&
                mKapViewSession.getKapsule().getProperties()!=null && mKapViewSession.getKapsule().getProperties().containsKey("podcast")){
            kpointConfig.getUser().getCabsSession();
            ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
            thumbnailForPodcast.setImageUrl( mKapViewSession.getKapsule().getImages().getFull(), imageLoader);
            is_podcast=true;
            thumbnailForPodcast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKapsuleQuestionAppeared(KapsuleQuestion question, int index) {
        Log.v(TAG, "onQuestionAppeared: called time" + question.getRel_offset() + " index: " + index);
    }

    @Override
    public void onKapsuleQuestionsSuccess(List<KapsuleQuestion> listQuestions) {
        mKapTimelineSyncHelper.setKapQuestion(listQuestions);
    }

    @Override
    public void onKapsuleSeek(int seekToTime) {
        Log.v(TAG, "onKapsuleSeek#kapsule waiting to seek: position" + seekToTime);
        doKapsuleSeek(seekToTime);

    }

    @Override
    public void onKapsuleTranscriptLanguageSuccess(ArrayList<KapsuleTranscriptLanguageList> languageList) {
        // Each language locale is added to the popup list.
        for (int i = 0; i < languageList.size(); i++) {
            products.add(languageList.get(i).getLanguage_locale());
        }
        // A single language needs no dropdown indicator
        if (products.size() == 1) {
            subtitleLangaugeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        arrayAdapter.notifyDataSetChanged();
        // The caption row appears only when the kapsule has transcripts and shows them.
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
        // Runs once metadata arrives. It decides whether the kapsule can be downloaded, then on
        // the UI thread registers states, applies the 16:9 layout and creates the main player. It
        // also restores the resume state, sets up on-demand and timeline sync, and starts the
        // analytics and keep-alive timers.
        if (mKapViewSession.getKapsuleMetaInfo() == null
                || getActivity() == null) {
            return;
        }

        // Downloadable only with an offline HLS URL, a non-local source and online mode.
        if (mKapViewSession.getKapsule().getOfflineHLSUrl()!= null && mKapViewSource.compareToIgnoreCase("local") != 0 && !isOffline){
            setDownloadable(true);
        }else {
            setDownloadable(false);
        }
        runOnUi(new Runnable() {

            @Override
            public void run() {
                initStates();
                KapsuleViewUtil.getWidthFromAspectRatio(mKapViewSession.getKapsule().getAspectRatio());
                KapsuleViewUtil.getHeightFromAspectRatio(mKapViewSession.getKapsule().getAspectRatio());
                // The layout always uses 16:9.
                Integer kapsuleWidth = 16;
                Integer kapsuleHeight = 9;

                if (kapsuleWidth != null && kapsuleHeight != null) {
                    modifyVideoLayoutAspectRatio(mPresenterPane, kapsuleWidth, kapsuleHeight);
                    if (mPresenterPane == PRIMARY_PANE) {
                        modifyWebblocksAspectRatio(SECONDARY_PANE, kapsuleWidth, kapsuleHeight);
                    } else if (mPresenterPane == SECONDARY_PANE) {
                        modifyWebblocksAspectRatio(PRIMARY_PANE, kapsuleWidth, kapsuleHeight);
                    }
                }

                // mKapTile is replaced by the session's kapsule before loadKapVideo reads its
                // download flag.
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
        // A missing code falls back to the generic video error text.
        onKapsuleViewError(errorCode == null ? getString(R.string.kapsule_video_error_message) : errorCode.getDescription());
    }

    @Override
    public void onKapsuleWait() {
        // The progress dialog appears only when the viewer itself is not waiting, meaning the wait
        // did not come from a user pause; live events never show it. Everything is then paused and
        // the activity notified.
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

    /**
     * Hides progress, plays unless ended, hides the cover and notifies the activity. Only on the
     * first call does it unlock orientation and handle polls. Without a quiz response playback
     * pauses as user-initiated; otherwise a start poll appears when playing from the beginning.
     */
    @Override
    public void onKontinueKapsule() {
        Log.v(TAG, "onKontinueKapsule#hiding dialog");
        if (isAdded()) {
            hideProgress();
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

    /**
     * Horizontal swipes longer than 60 px at over 100 px/s step through hits or bookmarks,
     * right-to-left going forward. Every path returns true.
     */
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

    /**
     * Taps inside the media layout toggle the floating controls unless the resolution picker is
     * open; other taps return false so they are not consumed.
     */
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

    /**
     * Double taps on the right half of the screen seek 10 seconds forward, elsewhere 10 seconds
     * back. On a multi-media timeline entry, a tap inside either pane also swaps the panes.
     */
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
            // The swap applies only to taps inside the video layout or the primary pane.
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
    public void onKpointMediaPlayerPrepared(double aspectRatio) {
        // For a live restart (firstvisit set and playback already started once) the view and
        // viewer go straight to kontinue and play. Otherwise the duration comes from the player,
        // artifacts are requested, the seekbar maximum is set and the main view reported ready.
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

    /**
     * Buffering start and end map to wait and kontinue for the main view; every code returns true.
     */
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
        // The error dialog appears only while attached; the call is always reported as handled.
        if (isAdded() && !isDetached()) {
            onKpointMediaPlayerError();
        }
        return true;
    }

    @Override
    public void onKpointMediaPlayerCompletion() {

        // Marks the end: play/pause shows paused, seeking is disabled, every analytics timer
        // stops, the last range is reported and an end poll appears.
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

        // Full buffering or an unknown duration keeps the last value; otherwise the utility
        // converts the percentage against the duration.
        if (percent >= 100 || mKapsuleDuration <= 0) {
            return;
        }

        this.mKapVideoViewBufferedValue = (int) KapsuleViewUtil
                .getNumberFromPercentage(percent, mKapsuleDuration);
    }

    @Override
    public void onKpointMediaPlayerSeekComplete() {
        // Ends a seek: dialog hidden, main view back to kontinue, user pause lifted and the
        // seeking flag cleared so UI ticks resume.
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
        // The update is stored before handleLiveState reads its viewer count and HLS URL.
        this.liveEventUpdate = liveEventUpdate;
        handleLiveState(liveEventUpdate.getLiveEventState().getState(), this.liveEventUpdate.getLiveEventState().getStream_state());
    }

	/**
	 * A clip whose range still covers the position registers the mod view as waiting. It then
	 * loads the clip when it is new, or seeks within it when it is the same clip, and attaches the
	 * mod surface.
	 */
	@Override
	public void onModMediaClipBegan(MediaClipInfo mediaClip, int clipIndex) {
		if (mKapTile.isDownLoaded_flag()) {
			return;
		}
		Log.i(TAG, "onModMediaClipBegan: " + mediaClip + " currPos: " + mCurrentPosition);
		Log.v(TAG, "onModMediaClipBegan: diff: " + (mCurrentPosition - mediaClip.getBegin()));
		if (mCurrentPosition < mediaClip.getEnd()) {
			mKapsuleStateManager.registerObjectforStateCheck(mModTextureView, "wait");
			if (mediaClip != mModHelper.getRecentModMediaClipInfo()) {
				Log.v(TAG, "onModMediaClipBegan: loading new video");
				mModHelper.setRecentModMediaClipInfo(mediaClip);
				loadModVideo(mediaClip);
			} else {
				Log.v(TAG, "onModMediaClipBegan: seeking video");
				mModHelper.setRecentModMediaClipInfo(mediaClip);
				seekModVideoView(mCurrentPosition);
			}
			mModMediaPlayer.setSurface(new Surface(mModTextureView.getSurfaceTexture()));
		}
	}

	/**
	 * Clears the recent clip and, unless another clip already covers the position, removes the mod
	 * view from the state manager and swaps in a fresh player.
	 */
	@Override
	public void onModMediaClipEnded(MediaClipInfo mediaClip, int clipIndex) {
		if (mKapTile.isDownLoaded_flag()) {
			return;
		}
		Log.i(TAG, "onModMediaClipEnded: " + mediaClip.getEnd() + " index: " + clipIndex);
		mModHelper.setPreviousMediaClipInfo(mediaClip);
		mModHelper.setRecentModMediaClipInfo(null);
		MediaClipInfo mediaClipAtCurrPos = mKapViewSession.getKapsuleMetaInfo().getMSMediaInfo().getObjectForTime(mCurrentPosition);
		if (mediaClipAtCurrPos == null || mediaClipAtCurrPos == mediaClip) {
			mKapsuleStateManager.removeObjectFromStateCheck(mModTextureView);

			if (mModMediaPlayer != null) {
				if (mModMediaPlayer.isPlaying())
					mModMediaPlayer.stop();
				mModMediaPlayer.release();
				mModMediaPlayer = null;
				prepareModMediaPlayer();
			}
		}
	}

	/**
	 * Menu actions are ignored while the progress dialog is showing.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected: called");

		if (isProgressShowing()) {
			Log.i(TAG, "onOptionsItemSelected: progress bar is visible");
			return true;
		}

		switch (KapsuleViewUIUtil.KapsuleViewMenuItemElement.from(item)) {
			case ACTION_SEARCH:
				Log.i(TAG, "onOptionsItemSelected: search");
				break;

			case ACTION_RELATED:
				Log.i(TAG, "onOptionsItemSelected: related");
				if (mKapViewFragmentListener != null) {
					mKapViewFragmentListener.showRelatedKapsule(mKapTile, mRelatedKapsulesList, true);
				}
				else {
					Log.e(TAG, "onOptionsItemSelected: kapsule view fragmentlistener is null");
				}
				break;

			case ACTION_ADD_BOOKMARK:
				Log.i(TAG, "onOptionsItemSelected: add bookmark");
				artifactHelper.addBookmark(mCurrentPosition);
				break;

			case ACTION_ADD_QUESTION:
				Log.i(TAG, "onOptionsItemSelected: add question");
				artifactHelper.addQuestion(mCurrentPosition);
				break;

			case ACTION_SHARE:
				Log.i(TAG, "onOptionsItemSelected: share kapsule");
				String kapUrl = mKapViewSession.getKapsule().getShare_url();
				shareKapsuleMessage(kapUrl);
				break;

			case ACTION_HOME:
				Log.i(TAG, "onOptionsItemSelected: home");
				getActivity().onBackPressed();
				break;
			case ACTION_ABOUT:
				Log.i(TAG, "onOptionsItemSelected: about");
				showAbout();
				break;

			case ACTION_DOWNLOAD:
				Toast.makeText(getActivity(), "Downloading the video...", Toast.LENGTH_LONG).show();
				Log.i(TAG, "onOptionsItemSelected: Download");
				// The menu download always requests 240.
				ikPointKapsuleListListener.downloadKapsule(mKapTile, null, false, null,String.valueOf(240));
				break;

			default:
				Log.i(TAG, "onOptionsItemSelected: no handler");
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears keep-screen-on. Once playback has started and not ended, it pauses (except in live
	 * events) and asks the activity to save the position in milliseconds as text.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause: called");
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mCurrentPosition > 0 && !isKapsuleEnded) {
			if (mKapViewSession != null) {
				if(!getLiveFlag().equals("LIVE_EVENT"))
					mKapViewSession.toggleUserInitiatedPause(true);
			}
			Log.i(TAG, "onPause: saving current position: " + mCurrentPosition);
			mKapViewFragmentListener.onSaveKapsuleState(mKapTile, String.valueOf(mCurrentPosition), mKapViewSource);
		}

	}

	@Override public void onPauseKapsule() {
		if (mKapViewSession != null) {
			mKapViewSession.toggleUserInitiatedPause(true);
		}
	}

	public void onPauseOrPlayKapsuleFromNotification(int playbackState) {
		// 0 means pause; any other value plays.
		if (playbackState == 0) {
			mUserPaused = true;
			mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "wait");
		} else {
			mUserPaused = false;
			mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "kontinue");
		}
	}

	@Override public void onPlayKapsule() {
		playKapsule();
	}

	@Override public void onPollAppreared(List<KapsuleMCQ> kapMcqList) {
		artifactHelper.onPollAppreared(kapMcqList, KapsuleMCQ.AppearAt.RANDOM);
	}

	@Override public void onPostCommentSuccess(KapsuleComment comment) {
		mKapTimelineSyncHelper.setKapComment(artifactHelper.getKapCommentsList());
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		Log.i(TAG, "onPrepareOptionsMenu: called");

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPrepared(IMediaSession mediaSession, String state) {
		mKapsuleObjectStateListener.onStateChanged(mediaSession, "ready");
	}

	/**
	 * Re-enables the controls disabled by showResolutionScreen and starts the download at the
	 * chosen height.
	 */
	@Override
	public void onResolutionSelected(int resolution) {
		Toast.makeText(getActivity(), "Downloading started...", Toast.LENGTH_LONG).show();
		selecteResolutionForVideoLayout.setVisibility(View.GONE);
		searchView.setEnabled(true);
		searchView.setClickable(true);
		mSeekBar.setEnabled(true);
		mKpointFullscreenImagebutton.setClickable(true);
		highlightImageView.setClickable(true);
		kpoint_kap_video_mute_button.setClickable(true);
		mSeekbar_LinearLayout.setClickable(true);
        artifactHelper.setClickAbleButton(true);
        mPlayPauseButton.setClickable(true);

		ikPointKapsuleListListener.downloadKapsule(mKapTile,null,false,null,String.valueOf(resolution));

	}

	@Override public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: called");
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState: called");
		Bundle appshareWebblockStateBundle = new Bundle();
		// The appshare webview state is saved in its own bundle under this key.
		mAppshareWebblock.saveState(appshareWebblockStateBundle);
		outState.putBundle("KEY_APPS_WEBBLOCK_STATE", appshareWebblockStateBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSearchInKapsuleError(String error) {
		Log.e(TAG, "onSearchInKapsuleError# " + error);
		mKapViewSession.toggleUserInitiatedPause(false);
	}

	@Override
	public void onSearchInKapsuleResultSuccess(final List<SearchInKapsuleObject> results) {
		// Splits results into transcript and highlight lists, with unknown types counted as
		// transcript. It builds an adapter for each non-empty list and pauses playback. The
		// empty-result message is posted to the UI thread, while the results panel is shown
		// directly.
		Log.v(TAG, "onSearchInKapsuleResultSuccess#called");

		kapsuleSearchScrollView = (NestedScrollView) getView().findViewById(R.id.kapsuleInSearchLayout);

		for (SearchInKapsuleObject s : results) {
			Log.v(TAG, "onSearchInKapsuleResultSuccess#s: " + s.getText());
		}
		transcriptSearchResult.clear();
		highlightSearchResult.clear();

		if (!isAdded() || getActivity() == null) return;
		getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if (results == null || results.size() == 0) {
							showSearchLayout = false;
							kapsuleSearchScrollView.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "No matching results found..", Toast.LENGTH_LONG).show();

						}else {
							showSearchLayout = true;
						}

					}
				}
		);
		kapsuleSearchScrollView.setVisibility(View.VISIBLE);

		transcriptLayout = (RelativeLayout) getView().findViewById(R.id.transcriptLayout);
		hightlighLayout = (RelativeLayout) getView().findViewById(R.id.hightlighLayout);

		for (int i = 0; i < results.size(); i++) {
			if (KapsuleViewUtil.getArtifactTypeForArtifactTypeString(results.get(i).getArtifact_type()).equals(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript)) {
				transcriptSearchResult.add(results.get(i));
			}

			else if (KapsuleViewUtil.getArtifactTypeForArtifactTypeString(results.get(i).getArtifact_type()).equals(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark)) {
				highlightSearchResult.add(results.get(i));
			} else { transcriptSearchResult.add(results.get(i)); }
		}

		if (transcriptSearchResult.size() > 0) {
			kapSearchAdapterForTranscript = new KapsuleSearchAdapter(getActivity(), mKapViewSession.getKapsule(), transcriptSearchResult, this, mKapViewSession.getConfigForCurrentKapsulePlay());
			kapSearchAdapterForTranscriptRecycleView = (RecyclerView) getView().findViewById(R.id.searchInsideVideoTranscriptResult);
			kapSearchAdapterForTranscriptRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
			kapSearchAdapterForTranscriptRecycleView.setAdapter(kapSearchAdapterForTranscript);
			transcriptLayout.setVisibility(View.VISIBLE);
		}
		kapSearchAdapterForHeightLight = null;
		if (highlightSearchResult.size() > 0) {
			kapSearchAdapterForHeightLight = new KapsuleSearchAdapter(getActivity(), mKapViewSession.getKapsule(), highlightSearchResult, this, mKapViewSession.getConfigForCurrentKapsulePlay());
			kapSearchAdapterForHeightLightRecycleView = (RecyclerView) getView().findViewById(R.id.searchInsideVideoHighlightResult);
			kapSearchAdapterForHeightLightRecycleView.setAdapter(kapSearchAdapterForHeightLight);
			kapSearchAdapterForHeightLightRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
			hightlighLayout.setVisibility(View.VISIBLE);
		}
		pauseKapsule();

		// A third-party launch resumes and seeks to the first hit once.
		if(isThirdParty){
			mKapViewSession.toggleUserInitiatedPause(false);
			isThirdParty = false;
			if (results.size() > 0) {
				thirdPartyOffset = results.get(0).getRel_offset();
				doKapsuleSeek(thirdPartyOffset);
			}
		}

	}

	public void onSearchViewClick(boolean search) {
		if (search) {
			highlightCardView.setVisibility(View.GONE);
			artifactHelper.hidecomment();
		} else {
			highlightCardView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSearchViewClosed() {
		removeSearchInKapsuleComponents();
		mKapViewSession.toggleUserInitiatedPause(false);
	}

	@Override
	public void onSearchViewQueryTextTouch(boolean b) {
		mKapViewSession.toggleUserInitiatedPause(b);
	}

	/**
	 * A finished appshare or slide seek puts that session back into kontinue.
	 */
	@Override
	public void onSeekDone(String mediaType) {
		Log.i(TAG, "onSeekDone: enter");

		if (mediaType.equalsIgnoreCase("APPSHARE")) {
			if (mKapViewSession.getKapsuleMetaInfo().isASPresent()) {
				ASManager.getInstance().getAppshareSession().resume();
				mKapsuleObjectStateListener.onStateChanged(mKapViewSession.getAppshareSession(), "kontinue");
			}
		}

        if(mKapViewSession.getKapsuleMetaInfo().isSlidePresent() || mKapViewSession.getKapsuleMetaInfo().isScribblingPresent()) {
           if(mediaType.equalsIgnoreCase("SLIDE")) {
            mKapsuleObjectStateListener.onStateChanged(mKapViewSession.getSlideshareSession(), "kontinue");
        } }
		BaseKLibUtil.callGarbageCollector();
	}

	@Override
	public void onSendReportFailure(final String message) {
		Log.e(TAG, "onSendReportFailure() : failed to send report : " + message);

		runOnUi(
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						// Reports from the settings panel close it; otherwise, as after the error
						// dialog, the activity finishes.
						if (isVideoReport) {
							kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
							BaseKLibUtil.hideKeyboard(getActivity());
						}
						else {
							getActivity().finish();
						}
					}
				}
		);
	}

    @Override
    public void onSendReportSuccess() {

        Log.i(TAG, "onSendReportSuccess() :  Report Sent");

        runOnUi(new Runnable() {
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
        // Removes the unzipped package; failures are only logged.
        super.onStop();
        Log.i(TAG, "onStop: stopping kapsuleViewFragment");
        try {
            KPointStorageManager.getInstance(kpointConfig).removeUnzippedPackage(mKapTile);
            Log.i(TAG, "onStop : removed unzipped kapsule");
        }catch (Exception e){
            Log.e(TAG, "onStop : could not remove unzipped kapsule : ", e);
        }
        int currentOrientationFull = getOrientation();

        // The activity is flagged for destruction only when the orientation is unchanged and no
        // button rotation is under way, so rotations do not destroy it.
        if ((currentOrientationFull == currentOrientation)&& dismissActivityOnBackground){
                getActivity().getIntent().putExtra("destroyActivity", true);
            }  else { getActivity().getIntent().putExtra("destroyActivity", false);
        }
        // Stops all live polling and the live clock.
        kapsuleHandler.removeCallbacksAndMessages(null);
        liveTickHandler.removeCallbacksAndMessages(null);
        liveRefreshHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onTimeUpdate() {
        // Skipped while seeking, so the seekbar is not pulled back to the old position.
        if(isSeekingKap)
            return;
        runOnUi(getRunnableForUpdatingUI());
    }

    @Override
    public void onTimelineAppeared(KapsuleTimeLine kapsuleTimeLine, int slidePosition) {
        Log.v(TAG, "onTimelineAppeared: time: " + kapsuleTimeLine.getTimestamp() + " index: " + slidePosition);

        // Stored before posting so the UI runnable reads the newest entry.
        mCurrentKapsuleTimeline = kapsuleTimeLine;
        runOnUi(new Runnable() {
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
        // Empty transcript events change nothing.
        if (transcript == null || transcript.getText() == null || transcript.getText().length() == 0) {
            Log.v(TAG, "null or empty transcript received");
            return;
        }
        Log.v(TAG, "onTranscriptAppeared: time: " + transcript.getRel_offset()  + " index: " + slidePosition);
        toggleTranScriptSubtitles(transcript);
        artifactHelper.onTranscriptAppeared(transcript,slidePosition);
    }

    @Override
    public void onUserSavedListSuccess(String responseString, String listName) {

        try {
            // The response must be a JSON array; each element becomes a string in a new list.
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
        Toast.makeText(kpointConfig.getApplicationContext(), "Video added to list successfully.", Toast.LENGTH_LONG).show();

        try {
            userSavedList.add(jsonObject.getString("listname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets up a new view. It creates a placeholder kapsule from the id and styles the
        // in-player search view. It creates the session and artifact helper only once, builds the
        // views, then starts either live polling or normal playback preparation.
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
        // A retained or injected session is reused.
        if (mKapViewSession == null) {
            Log.i(TAG, "onViewCreated: creating new kapsule view session" + mKapTile.getDisplayname());
            mKapViewSession = KapsuleViewManager.getInstance()
                    .initKapsuleViewSession(mKapTile, mKapViewSource, mChannelName, mPlaylistID, mAccessCode, this, kpointConfig);
        }
        if (artifactHelper == null) {
            artifactHelper = new KapsuleViewArtifactsHelper(kpointConfig, mKapViewSession, this, mauManager);
            mKapViewSession.setKapsuleArtifactListener(artifactHelper);
            mKapTimelineSyncHelper = new KapsuleViewTimelineSyncHelper(this);
        }
        artifactHelper.setView(getView());
        initViews();
        new Rational(16, 9);
        // The state manager is reset for each new view before the fragment listens to it.
        mKapsuleStateManager = mKapViewSession.getKapsuleStateManager();
        mKapsuleStateManager.resetKapsuleStateManager();
        // The precision setting must be read before initHeartBeatTimer runs in
        // onKapsuleViewSuccess.
        highPrecisionEnable = mauManager.getKPointSettingsMgr().getDomainPreferences().getHigh_precision_enabled() == 1;
        setKapsuleObjectStateListener(mKapsuleStateManager);
        // Unsupported kapsules show an error and start no playback.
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
            // Live events poll state and create the artifact manager instead of preparing playback
            // now.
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

    /**
     * With isKapsule, the url argument is used as a kapsule id and played in the app; otherwise it
     * opens in a browser.
     */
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

    /**
     * Optionally seeks to the chosen hit, then hands the list to the helper and draws markers at
     * the measured width (-1).
     */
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

    /**
     * Pauses every registered object not already waiting: media sessions, the main or mod player
     * through their texture views, and VideoViews. The selected state is posted so it applies
     * after pending UI work.
     */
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

    /**
     * Swaps the presenter between panes. The pane that becomes primary is sized first, then the
     * other one.
     */
    public void performLayoutSwitch() {
        Log.i(TAG, "performLayoutSwitch: presenterPane: " + mPresenterPane);

        Integer aspectWidth = 16, aspectHeight = 9;
        if (mPresenterPane == SECONDARY_PANE) {
            mPresenterPane = PRIMARY_PANE;
            modifyVideoLayoutAspectRatio(PRIMARY_PANE, aspectWidth, aspectHeight);
            modifyWebblocksAspectRatio(SECONDARY_PANE, aspectWidth, aspectHeight);
        } else {
            mPresenterPane = SECONDARY_PANE;
            modifyWebblocksAspectRatio(PRIMARY_PANE, aspectWidth, aspectHeight);
            modifyVideoLayoutAspectRatio(SECONDARY_PANE, aspectWidth, aspectHeight);
        }
    }

    /**
     * Resumes every registered object only once the kapsule is ready; the button shows pause
     * either way.
     */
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
        // Hides the action bar once the fragment is attached and a kapsule is given.
        if(isAdded()&&kapsule!=null) {
            setActionBarTheme();
            actionBar.setTitle("");
            actionBar.hide();
        }else Log.e(TAG, "renderKapsuleInfo: kapsule view fragment is not yet added to the activity");
    }

    /**
     * Moves the video to the left pane for video-only kapsules or when the first timeline entry is
     * video; single-pane kapsules also keep the video out of the right pane.
     */
    public void renderVideoPaneForResume() {
        if( KapsuleUtil.isVideoOnlyKapsule( mKapViewSession.getKapsuleMetaInfo() )== true) {

               isRightPaneTV = false;
                shiftVideoView(true);

        }
        else if(mKapViewSession.getKapsuleTimeline()!=null && mKapViewSession.getKapsuleTimeline().size() > 0 && KapsuleViewUtil.getMediaTypeFromString(mKapViewSession.getKapsuleTimeline().get(0).getMedia().get(0)) == KapsuleViewUtil.MediaType.Video){

                isRightPaneTV = false;
                shiftVideoView(true);

        }
        if( KapsuleUtil.isSinglePaneKapsule(mKapViewSession.getKapsuleMetaInfo(),mKapViewSession.getKapsuleTimeline()) == true) {

            isRightPaneTV = false;
        }
    }

    /**
     * Any orientation other than landscape rotates to landscape.
     */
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

    /**
     * Main seek path for the player, ignored without a player, after the end or before resume. It
     * pauses and records the analytics range up to now, then moves the range start to the target.
     * It shows the dialog, seeks and reports the main view as seeking.
     */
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
                    // The range up to the old position is reported before the jump, so skipped
                    // time is not counted as played.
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

	@Override
	public void onTimeUpdate(int msec) {
	}

	public void onkapsuleStart() {

	}

	/**
	 * setKapViewSession
	 *
	 * @param fragment
	 */
	public void setKapViewSession(IKapsuleViewSession fragment) {
		mKapViewSession = fragment;
	}

	/**
	 * setChannelName
	 *
	 * @param channelName
	 */
	public void setChannelName(String channelName) {
		mChannelName = channelName;
	}

	/**
	 * setKapViewMode
	 *
	 * @param mode
	 */
	public void setKapViewMode(final KapsuleViewManager.KapViewMode mode) {
		mKapViewMode = mode;
	}

	/**
	 * setKapsule
	 *
	 * @param kapsule
	 */
	public void setKapsule(Kapsule kapsule) {
		mKapTile = kapsule;
		// The live event is read only for live mode.
		if (getLiveFlag() != null) {
			if (getLiveFlag().equals("LIVE_EVENT")) {
				mKapTile.getLiveEvent();
			}
		}

	}

	/**
	 * setKapsuleObjectStateListener
	 *
	 * @param stateListener
	 */
	public void setKapsuleObjectStateListener(IKapsuleObjectStateListener stateListener) {
		mKapsuleObjectStateListener = stateListener;
	}

	/**
	 * setIsFromUrl
	 *
	 * @param fromUrl
	 */
	public void setIsFromUrl(String fromUrl) {
		this.isFromUrl = fromUrl;
	}

	/**
	 * setKapsuleListOfPlayList
	 *
	 * @param playlist
	 */
	public void setKapsuleListOfPlayList(List<KPointContent> playlist) {
		playList = playlist;
	}

	public void openSearchInKapsule(final List<SearchInKapsuleObject> searchList, final int searchKeywordsIndex) {
	}

	/**
	 * @param kapsuleResumed
	 */
	public void setKapsuleResumed(Boolean kapsuleResumed) {
		isKapsuleResumed = kapsuleResumed;
	}

	/**
	 * setRelatedKapsulesList
	 * @param relatedVideos
	 */
	public void setRelatedKapsulesList(List<KPointContent> relatedVideos) {
		mRelatedKapsulesList = relatedVideos;
	}

	/**
	 * setKapsuleViewSource
	 * @param source
	 */
	public void setKapsuleViewSource(String source) {
		mKapViewSource = source;
	}

	/**
	 * setTime
	 *
	 * @param time
	 */
	public void setTime(String time) {
		kapTime = time;
	}

	public void setLive(String f){

		liveflag = f;
	}

	/**
	 * setInitializeSearchInKap
	 *
	 * @param isSearchNavigation
	 */
	public void setInitializeSearchInKap(boolean isSearchNavigation) {
		mInitializeSearchInKap = isSearchNavigation;
	}

	public void setmCurrentSearchIndex(int index) {
		mCurrentSearchIndex = index;
	}

	public void setOwnerName(String owner) {

		ownerName = owner;
	}

	/**
	 * setDownloadable
	 *
	 * @param isDownloadable
	 */
	public void setDownloadable(boolean isDownloadable) {
		downloadable = isDownloadable;
	}

	public void setOffline(boolean offline) {
		isOffline = offline;
	}

	public void setArtifactHelper(KapsuleViewArtifactsHelper helper) {
		artifactHelper = helper;
	}

	public void setDismissFloatingVTimer(Timer timer) {
		mDismissFloatingVTimer = timer;
	}

	/**
	 * Shows a toast when the soft keyboard opens over the root view
	 */
	public final void setKeyboardListener() {
		// Counts a gap of 100 dp or more between root height and visible frame as an open keyboard
		// and shows a toast with the gap. activityRootView must be set first.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect r = new Rect();

			@Override
			public void onGlobalLayout() {
				int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F,
								activityRootView.getResources().getDisplayMetrics());
				activityRootView.getWindowVisibleDisplayFrame(r);
				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff >= threshold) {
					Toast.makeText(getContext(), "KeyBoard Open with height " + heightDiff + "\n List View Height ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onKapsuleViewScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	public void setIsReplayKapsule(boolean isReplayKapsule) {

		this.isReplayingKap = isReplayKapsule;
	}

	public void setBackPress(boolean isBackPress) {
		this.onBackPress = isBackPress;
	}

	/**
	 * @param kapsule
	 * @param currentPosition
	 * @param listType
	 */
	@Override
	public void onPlayKapsule(Kapsule kapsule, int currentPosition, BaseKLibUtil.KapsuleListType listType) {
		// Replaces the current kapsule by asking the activity to load the chosen one from the
		// start.
		mKapTile = null;
		if(null != mKapViewFragmentListener){
			mKapViewFragmentListener.onLoadNewKapsuleRequested(kapsule.getKapsule_id(), "dir", mChannelName, mPlaylistID, mAccessCode, true, true);
		}else{
			return;
		}
	}

	@Override
	public void onPlayPlayList(Playlist playlist) {
	}

	/**
	 * setPlayList
	 * @param playListInfo
	 */
	public void setPlayList(Playlist playListInfo) {
		playlist = playListInfo;
	}

	public void setPlaylistID(int playlistID) {
		mPlaylistID = playlistID;
	}

	public void setIsPlaylistsMode(boolean isPlaylistsMode) {
		isPlaylistMode = isPlaylistsMode;
	}

	public void setKapName(String s){
		kapName = s;
	}

	public void setKapDes(String s){
		kapDes = s;
	}

	/**
	 * Loads a URL into a platform MediaPlayer and starts async preparation. Downloaded kapsules
	 * read the local file descriptor; streamed ones send the viewing token as X-KVTOKEN. Failures
	 * are logged and prepareAsync still runs.
	 */
	@Override
	public void setVideoPathWithHeader(final String url, final MediaPlayer player) {
		if (player == null) {
			Log.e(TAG, "setVideoPathWithHeader: media player is null");
			return;
		}

		Log.i(TAG, "setVideoPathWithHeader: path:" + url);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		if (mKapViewSession.isDownloadedKapsule()) {
			FileInputStream input;
			try {
				input = new FileInputStream(url);
				player.setDataSource(input.getFD(), -1, -1);
				// Android permits closing the descriptor as soon as setDataSource returns.
				input.close();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (SecurityException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (IOException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			}
		} else {
			Uri uri = Uri.parse(url);
			Map<String, String> headers = new HashMap<>();
			String kpTok = mKapViewSession.getKapPlaybackInfo().getKvtok();
			headers.put("X-KVTOKEN", kpTok);
			try {
				player.setDataSource(getActivity(), uri, headers);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (SecurityException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			} catch (IOException e) {
				Log.e(TAG, "setVideoPathWithHeader: ", e);
			}
		}
		player.prepareAsync();
	}

	/**
	 * Method to handle Kap view error.
	 *
	 * @param errorMessage
	 */
	@Override
	public void onKapsuleViewError(final String errorMessage) {
		// Shows an error dialog: "not allowed" becomes an access message, any other text is shown
		// as is. Sending the report and cancelling both finish the activity; when the dialog
		// cannot be shown, a toast is tried.
		try {
			String title;
			String message;
			if (errorMessage.equals("not allowed")){
				title = "Access restricted";
				message = "Please login to the app to view this content.";
			}else{
				title = "Vidora";
				message = errorMessage;
			}
			showCustomDialog(title,
							message, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BaseKLibUtil.sendReport(KapsuleViewFragment.this, kpointConfig, false);
									Toast.makeText(getActivity(), "Report sent", Toast.LENGTH_LONG).show();
									getActivity().finish();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.i(TAG, "onClick: user cancelled send report");
									runOnUi(new Runnable() {
										@Override
										public void run() {
											getActivity().finish();
										}
									});
								}
							}, null, false, getString(R.string.send_report)
			);
		} catch (Exception th) {

			Log.w(TAG, "onKapsuleViewError#failed to show kapsule error - " + errorMessage + ", beacuse - " + th.getLocalizedMessage());
			try {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			} catch (Exception t) {
			}
		}
	}

	@Override
	public void onLiveKapsuleInfoError(String error) {
	}

	@Override
	public void onLiveKapsuleViewError(String errorMessage) {

	}

	/**
	 * Kappoint media player error
	 */
	private void onKpointMediaPlayerError() {

		// Shows the video error and records the final view interval and, outside high-precision
		// mode, the last playback range.
		onKapsuleViewError(getString(R.string.kapsule_video_error_message));
		mKapViewSession.getKapsuleViewAnalyticsManager().trackViewInterval(mKapViewSession.getKapsuleViewAnalyticsManager().getKapsuleBeginTime(), mCurrentPosition, -1, 0, 0);

		int height = mKapMediaPlayer != null ? mKapMediaPlayer.getVideoHeight() : 0;

		if (mCurrentPosition > recPlaybackOffsetFrom && !highPrecisionEnable) {

			mKapViewSession.getKapsuleViewAnalyticsManager().recPlaybackProgress(recPlaybackOffsetFrom, mCurrentPosition, height);

		}
	}

	@Override
	public void onLiveKapsuleStreamsInfoError(String error) {
	}

	/**
	 * Showwing resume dialog based on kapsules current position
	 */
	public void showResumeDialog() {

		// Offers to resume from the saved time in seconds, where 0 means nothing saved; playback
		// is paused while the dialog is open.
		IKapsuleViewSession kapSession = getKapViewSession();
		if (kapSession == null) {
			return;
		}


		final long pos = kapSession.getKapPlaybackInfo().getLastResumeTime();
		Log.v(TAG, "showResumeDialog#pos: " + pos);

		if (pos == 0) {
			return;
		}

		setIsResumeDialogVisible(true);
		getKapViewSession().toggleUserInitiatedPause(Boolean.TRUE);
		DialogInterface.OnClickListener positiveSelection = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				IKapsuleViewSession kapSession = getKapViewSession();
				if (kapSession == null) {
					return;
				}
				final long pos = kapSession.getKapPlaybackInfo().getLastResumeTime();
				Log.v(TAG, "showResumeDialog#pos: " + pos);

				if (pos < 0) {
					return;
				}
				runOnUi(new Runnable() {

					@Override
					public void run() {

						setIsResumeDialogVisible(false);
						getKapViewSession().toggleUserInitiatedPause(Boolean.FALSE);
						// Seconds become milliseconds; a saved 42 seeks to 42000.
						seekKapVideoView((int) pos * 1000);
						if (artifactHelper.isStartQuizPresent()) {

							artifactHelper.hideQuizView();
						}
					}
				});
			}
		};

		DialogInterface.OnClickListener negativeSelection = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				setIsResumeDialogVisible(false);
				// With a start quiz present the pause stays on so the quiz can run first.
				if (artifactHelper.isStartQuizPresent()) {

					return;
				}
				getKapViewSession().toggleUserInitiatedPause(Boolean.FALSE);

			}
		};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setMessage(R.string.resume_video_message);
		alertDialogBuilder.setPositiveButton(R.string.yes, positiveSelection);
		alertDialogBuilder.setNegativeButton(R.string.no, negativeSelection);
		alertDialogBuilder.show();
	}

	/**
	 * stopKapsule
	 */
	public void stopKapsule() {
		// Stops every registered media session and any playing VideoView.
		for (Object object : mKapsuleStateManager.getRegisteredObjects()) {
			if (object instanceof IMediaSession) {
				((IMediaSession) object).stop();
			} else if (object instanceof VideoView) {
				VideoView view = (VideoView) object;
				if (view.isPlaying()) {
					view.stopPlayback();
				}
			}
		}
	}

	@Override
	public void toggleNextPrevBookmarksButtons(boolean enable) {
		List<KapsuleBookmark> bookmarks = artifactHelper.getmKapBookmarkList();
		if (enable && bookmarks != null) {
			bookmarks.size();
		}
	}

	@Override
	public void updateMediaPlayerState(String msg) {

		// Forwards a player state string to the state manager for the main view.
		mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, msg);
	}

	@Override
	public void onKapsuleArtifactLongClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType artifactObjectType) {
	}

	public void hidecommentText(boolean isHide){

	}

	/**
	 * setIsResumeDialogVisible
	 */
	public void setIsResumeDialogVisible(boolean isResumeDialogVisible) {

		// Shares mIsFloatingVisible; while it is true, playKapVideo and playModVideo pause again
		// after starting.
		this.mIsFloatingVisible = isResumeDialogVisible;
	}

	@Override
	public void onShowHighlights(Kapsule kapsule, Channel channel) {

	}

	@Override
	public void onShowContextMenu(View view, Kapsule kapsule, Bitmap bitmap, Channel channel, boolean isItOffline, int position) {

	}

	/**
	 * Clears the saved list and requests it again for the kapsule id.
	 */
	public void setUserSavedList(ArrayList<String> list, String kapsuleId) {
		userSavedList = null;
		getUserSavedListRequest(kapsuleId);
	}

	public void showRelatedKapsuleListingOnEndScreen(List<KPointContent> relatedVideos) {
		// Only acts once the end screen has been created.
		if(null == mEndScreenHelper) {
			return;
		}
		mEndScreenHelper.showRelatedKapsuleListingOnEndScreen(relatedVideos);



	}

	/**
	 * Marks the item after currentPosition as next in the playlist, wrapping to 0 at the end, and
	 * unmarks the current one; each item is replaced in place. With 5 items and position 4, item 0
	 * becomes next.
	 */
	public void setPlaylistIndex(int currentPosition) {
		int i= currentPosition;
		if(playList.size()<=i+1){
			i=0;
		}else {
			i = i+1;
		}
		Kapsule get = (Kapsule) playList.get(i);
		get.setNextInPlaylist(true);

		playList.remove(i);
		playList.add(i,get);

		Kapsule get1 = (Kapsule) playList.get(currentPosition);
		get1.setNextInPlaylist(false);
		playList.remove(currentPosition);
		playList.add(currentPosition,get1);
		if (playListEndAdapter != null) {
			playListEndAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onSaveToListError(KPointErrorCode kPointErrorCode) {
	}

	@Override
	public void onSaveToListError(String msg) {
	}

	@Override
	public void onPostReplyCommentSuccess(KapsuleComment postReplyResponse) {
	}

	public void setThirdPartyFlag(Boolean thirdPartyFlag) {
		this.isThirdParty = thirdPartyFlag;
	}

	public void setThirdPartyApp(boolean fromthirdParty) {
		thirdPartyApp = fromthirdParty;
	}

	@Override
	public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent evt) {

	}

}
