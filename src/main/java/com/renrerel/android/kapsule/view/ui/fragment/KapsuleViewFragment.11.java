package com.renrerel.android.kapsule.view.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewGestureListener;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KapsuleViewFragment extends BaseKPointFragment implements
		IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
		IKapsuleViewArtifactHelperListener, View.OnClickListener,
		 IKapsuleViewTimelineSyncListener,
		ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
		  View.OnTouchListener, IKapsuleMediaListener,
		IKapsuleMediaPlayerListener, IKPointSendReportListener,
		IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect ,GetSavedListListener, IKapsuleTileAdapterListener {

	private static final String TAG = KapsuleViewFragment.class.getName();

	private Kapsule mKapTile = null;
	private int mPlaylistID;
	private String mKapViewSource;
	private boolean isKapsuleEnded;
	private KapsuleMediaPlayer mKapMediaPlayer = null;
	private IKapsuleStateManager mKapsuleStateManager;
	private long mKapsuleDuration;
	private boolean userActivityOnView;
	private Boolean mIsAnnotationsPresent;
	private Boolean mInSearchMode;
	private Boolean mUserPaused;
	private Boolean isKapsuleResumed;
	private IKapsuleObjectStateListener mKapsuleObjectStateListener;

	private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;
	private GestureDetector mGestureDetector;
	private KapsuleViewGestureListener mGestureListener;
	private MediaOnDemandHelper mModHelper;

	// Views
	private FrameLayout mPrimaryMediaPane;
	private RelativeLayout mArtifactsLayout;

	private RelativeLayout mSeekBarFloatingLayout;
	private RelativeLayout mPlayerControlLayout;
	private ImageButton mPlayPauseButton;
	private TextView mPlaybackTimerTextView;
	private TextView mRemaningPlaybackTimerTextView;
	private IndicatorSeekBar mSeekBar;
	private TextView liveViewCount;
	private CardView highlightCardView;
    private RelativeLayout initialView;

	private boolean mInitializeSearchInKap;
	private KapsuleViewArtifactsHelper artifactHelper;
	private RelativeLayout expandedViewOfPlaylist;
	private RelativeLayout kpoint_kapsule_view_setting_layout;
	View rootView;
	SearchView searchView;
	NestedScrollView kapsuleSearchScrollView;
private ArrayList<String> userSavedList;
	// Helpers
	private LKapsuleAnnotationsViewer mAnnotationsViewer;
	private IKapsuleViewFragmentListener mKapViewFragmentListener;
	private IKapsuleViewSession mKapViewSession;
	private String liveflag;
	private int currentOrientation;
	private long mCurrentPosition;
	// useful for auto-dismissing the view
	private Timer mDismissFloatingVTimer;

	// cover view
	private LinearLayout coverLayout;
	private NetworkImageView coverImage;
    private long timeStart;

    private boolean mIsVismarkBarVisible;
    private boolean is_podcast = false;
	private boolean showSearchLayout;



	private int screenWidth;
	private int screenHeight;
    private int mediaHeight;
	public IKapsuleObjectStateListener getKapsuleObjectStateListener(){
		return mKapsuleObjectStateListener;
	}
    public String getLiveFlag()
    {
        return liveflag;
    }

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

	public Runnable getRunnableForUpdatingUI() {
		return new Runnable() {
			public void run() {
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
						mAnnotationsViewer.end(currentPosition);
						mAnnotationsViewer.process(currentPosition);
					}

					mCurrentPosition = currentPosition += 250;

                    Log.i("PLAYBACK_DEBUG","REMAIN +"+remainingTime);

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

	public void initFloatingTimer() {
		if (mDismissFloatingVTimer != null) {
			mDismissFloatingVTimer.cancel();
			mDismissFloatingVTimer = null;
		}
		mDismissFloatingVTimer = new Timer();
		mDismissFloatingVTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (getActivity() == null) {
					Log.v(TAG, "initFloatingTimer#activity null. returning...");
					return;
				}
				runOnUiThread(new Runnable() {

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
        mIsVismarkBarVisible = bool;
    }

	@Override
	public void moveArtifactHelperToTopOrBottom(int currentOrientation) {
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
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
			application.getUser().getCabsSession();
			KPointRESTClient mRESTWrapper = KPointRESTClient.getInstance();
			ImageLoader imageLoader = mRESTWrapper.getImageLoader();
			coverImage.setImageUrl(mKapViewSession.getKapsule().getThumbnail_url(), imageLoader);
		}
		if (mKapTile != null)
			renderKapsuleInfo(mKapTile);
		Log.i(TAG, "onActivityCreated: views initialized");

		mGestureListener = new KapsuleViewGestureListener(this);
		mGestureDetector = new GestureDetector(getActivity(), mGestureListener);

		Log.v(TAG, "onActivityCreated: w: "
				+ mPrimaryMediaPane.getLayoutParams().width + " h: "
				+ mPrimaryMediaPane.getLayoutParams().height);

		final KPointSettingsManager settingsManager = KPointSettingsManager
				.getInstance(application);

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


}
