package com.renrerel.android.kapsule.view.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointAnalyticsManager;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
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
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;

@SuppressWarnings("deprecation")
public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
		IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener,
		ISearchInKapsuleHelperListener, IKapsuleViewGestureListener, View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener,
		IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {
	
	private static final String TAG = KapsuleViewFragment.class.getName();
	
	private boolean thirdPartyApp;
	private Timer mHeartbeatTimer;
	private Timer mRecPlaybackTimer;
	private long recPlaybackOffsetFrom;
	private Timer mkeepSessionAliveTimer;

	private TextureView.SurfaceTextureListener mSurfaceTextureListenerForWebKap;
	private TextureView.SurfaceTextureListener mSurfaceTextureListenerForPresenterKap;
	private TextureView.SurfaceTextureListener mModSurfaceTextureListener;
	private List<TextView> mAnnotations;
	private IKapsuleViewSession mKapViewSession;

	private ImageButton mPlayPauseButton;


	private SurfaceTexture mKapSurfaceTexture = null,
			mModSurfaceTexture = null;


	private long mCurrentPosition;

	private IKapsuleViewFragmentListener mKapViewFragmentListener;

	private String mKapsuleId = null;

	private ScheduledFuture mKapsuleTickScheduledFuture;

	private IndicatorSeekBar mSeekBar;

	private LKapsuleAnnotationsViewer mAnnotationsViewer;

	private MenuItem mShareKapsuleMenuItem, mDownloadKapsuleMenuItem;

	private Menu mMenu;

	private ImageButton mKpointFullscreenImagebutton;

	private ImageView mZoomParentView;

	private String mChannelName;

	private int mPlaylistID;

	private String mKapViewSource;

	private KapsuleViewArtifactsHelper artifactHelper;

	private IWebblockViewer mAppshareWebblock;

	private ASViewer mAsViewer;

	private Timer mDismissFloatingVTimer;

	private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;

	private IKapsuleObjectStateListener mKapsuleObjectStateListener;

	private KapsuleViewer mKapsuleViewer;

	private IViewZoomer mZoomCurrentView;

	private int screenWidth;

	private Kapsule mKapTile = null;

	private KapsuleMediaPlayer mKapMediaPlayer = null;

	private MediaPlayer mModMediaPlayer = null;

	private IKapsuleStateManager mKapsuleStateManager;

	private MediaOnDemandHelper mModHelper;

	private Boolean mInSearchMode;

	private boolean dismissActivityOnBackground;

	private boolean onBackPress;

	private boolean highPrecisionEnable;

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
			dismissActivityOnBackground =false;
			rotateOrientation();
		}
	}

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
		hostActivity.setTitle("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate: called");
		super.onCreate(savedInstanceState);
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
		final SearchView searchView = (SearchView) mMenu.findItem(R.id.kpoint_kap_view_action_search).getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setSubmitButtonEnabled(true);
		searchView.setMaxWidth(Integer.MAX_VALUE);
		
			if(getLiveFlag().equals("LIVE_EVENT")){
				myActionMenuItem.setVisible(false);
			}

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
		setRetainInstance(true);
		resetValues();
		return rootView;
	}


	/**
	 * Release the resources of the MediaPlayer
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i(TAG, "onDestroy: called");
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


		if (!onBackPress)
			return;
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
			KPointStorageManager.getInstance(appContext).removeUnzippedPackage(mKapTile);
			Log.i(TAG, "onDestroy : removed unzipped kapsule");
		} catch (Exception e) {
			Log.e(TAG, "onDestroy : could not remove unzipped kapsule : ", e);
		}


		if(mKapTile.isDownLoaded_flag()){
			if(!isKapsuleEnded)
				mKapViewSession.getKapsuleViewAnalyticsManager().trackViewInterval(mKapViewSession.getKapsuleViewAnalyticsManager().getKapsuleBeginTime(), mCurrentPosition, -1L, 0, 0);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					KPointAnalyticsManager.getInstance().postAnalytics(null,appContext,thirdPartyApp);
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

		if(annoType != null && annoType.equalsIgnoreCase("ZOOM")) {
			mZoomCurrentView.endZoom();

		}
		for(int x = 0; x < mAnnotations.size(); x++){
			if( mAnnotations.get(x).getTag().toString().equalsIgnoreCase(annotationName)){
				mAnnotations.get(x).setVisibility(View.GONE);
				mAnnotations.remove(x);
			}
		}
	}

	private Boolean mUserPaused;

	private NetworkImageView mThumbnailImageView;

	private boolean isKapsuleEnded;

	private String mAccessCode;

	private List<KPointContent> mRelatedKapsulesList;

}
