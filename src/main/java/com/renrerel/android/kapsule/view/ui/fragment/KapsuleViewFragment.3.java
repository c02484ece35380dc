package com.renrerel.android.kapsule.view.ui.fragment;

import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_CLOSED;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_LIVE_PAUSED;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_LIVE_STREAMING;
import static com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum.LIVE_STATE_NOT_LIVE;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.LiveStreams;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.PlaylistVideoEndAdapter;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.util.PlaylistLibUtil;
import com.renrerel.android.kapsule.view.util.LiveEventUtil.LiveEventStateEnum;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import java.util.List;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
		IKapsuleViewArtifactHelperListener, OnClickListener, IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener,
		IKapsuleViewGestureListener, OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener,
        IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener,
        IKapsuleTileAdapterListener {

	private static final String TAG = KapsuleViewFragment.class.getName();
	private IMauManager mauManager;
	private IKapsuleViewSession mKapViewSession;
	private IKapsuleViewFragmentListener mKapViewFragmentListener;

	private IWebblockViewer mAppshareWebblock;
	private ASViewer mAsViewer;
	private SlideView mSlideImageView;

	private ImageButton mPlayPauseButton;
	private ImageButton mKpointFullscreenImagebutton;
	private ImageButton prevKapButton;
	private ImageButton nextKapButton;
	private ImageButton prevBookmarkButton;
	private ImageButton nextBookmarkButton;
	private TextView mRemaningPlaybackTimerTextView;
	private LinearLayout mSeekbar_LinearLayout;

	private RelativeLayout mMediaLayout;
	private RelativeLayout mArtifactsLayout;
	private RelativeLayout mKapVideoViewLayout;
	private RelativeLayout mPlayerControlLayout;
	private RelativeLayout mSeekBarFloatingLayout;
	private FrameLayout mPrimaryMediaPane;
	private ImageButton mVizmarkToggle;

	private RelativeLayout mKapSearchLayout;
	private boolean userActivityOnView;

	private KapsuleViewArtifactsHelper artifactHelper;
	private ImageButton kpoint_kap_video_seek_back_button;
	private ImageButton kpoint_kap_video_seek_forward_button;

	private int mCurrBookmarkIndex;
	private boolean isReplayingKap;
	private boolean isPlaylistMode;
	private boolean isKapsuleReadyToPlay;
	private Playlist playlist;
	private RelativeLayout playListLayout;
	private NetworkImageView backdrop_image;
	private ImageView sharePlaylist;
	private ImageView likePlaylist;
	private ImageView downloadPlaylist;
	private ImageView collapsPlaylist;
	private TextView playListTitle;
	private TextView playlistTitle;
	private RelativeLayout initialView;
	private RelativeLayout expandedViewOfPlaylist;
	private ImageView expandPlaylist;
	private RecyclerView playlistRecyclerView;
	private ImageView kpoint_kap_video_mute_button;
	private RelativeLayout kpoint_kapsule_view_setting_layout;
	private List<KPointContent> playList;
    private RecyclerView videoEndPlaylist;
    private PlaylistVideoEndAdapter playListEndAdapter;

	private LiveStreams liveStrams;
	private LinearLayout liveCountLayout;
	private TextView liveTimeUpadte;
	private TextView liveViewCount;
	private TextView liveStreamState;
	private LiveEventUpdate liveEventUpdate;
	Handler liveTickHandler;
    private VegaKapsuleMiniTileAdapater kapMiniTileAdapter;

    //handle live state with flag and event status
	private LiveEventStateEnum  currentLiveState;
	private boolean firstvisit;



	private void handleLiveState(String  eventStatus,String relivetiming) {

		if (eventStatus.equals("NOT_LIVE")) {
			currentLiveState=LIVE_STATE_NOT_LIVE;
			liveCountLayout.setVisibility(View.GONE);
			mSeekbar_LinearLayout.setVisibility(View.GONE);
			mKpointFullscreenImagebutton.setVisibility(View.GONE);
			mPlayPauseButton.setVisibility(View.GONE);
			liveStreamState.setText("Event stream will appear here soon");
			liveStreamState.setVisibility(View.VISIBLE);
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
				final long[] time = {liveStrams.getDuration()};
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

	private void inflateWebblocks() {

		mAppshareWebblock = (IWebblockViewer) getView().findViewById(R.id.kpoint_appshare_webview);
		mAsViewer = (ASViewer) getView().findViewById(R.id.kpoint_appshare_ImageView);
        ASManager asManager = ASManager.getInstance();
        asManager.setAppshareManagerView(mAsViewer);
        asManager.setActivity(getActivity());

		mSlideImageView = (SlideView) getView().findViewById(R.id.kpoint_slide_imageview);
        SlideshareManager slideshareManager = SlideshareManager.getInstance();
        slideshareManager.setKPointConfig(V);
        slideshareManager.setSlideView(mSlideImageView);
        slideshareManager.setActivity(getActivity());

	}

    private void initArtifacts() {
		Log.i(TAG, "initArtifacts: called");
		mSeekBarFloatingLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_seekBarLayout);
		mSeekBarFloatingLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				int index = mCurrBookmarkIndex;
				seekPrevBookmark(index);
			}
		});

		nextBookmarkButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_next_bm_imagebutton);
		nextBookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
					PlaylistLibUtil.sharePlaylist(getActivity(), playlist, V);
                }
            });
            downloadPlaylist = (ImageView) getView().findViewById(R.id.download);
            likePlaylist = (ImageView) getView().findViewById(R.id.like);
            initialView = (RelativeLayout) getView().findViewById(R.id.initialView);
			initialView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandedViewOfPlaylist.setVisibility(View.VISIBLE);
					initialView.setVisibility(View.GONE);
                }
            });
            expandedViewOfPlaylist = (RelativeLayout) getView().findViewById(R.id.expandedViewOfPlaylist);
            playlistRecyclerView = (RecyclerView) getView().findViewById(R.id.playlistRecyclerView);
			kapMiniTileAdapter = new VegaKapsuleMiniTileAdapater(V.getApplicationContext(), playList, mauManager,this);
            playlistRecyclerView.setAdapter(kapMiniTileAdapter);
            playlistRecyclerView.setLayoutManager(new LinearLayoutManager(V.getApplicationContext(),LinearLayoutManager.VERTICAL, false));
            videoEndPlaylist = (RecyclerView) getView().findViewById(R.id.videoEndPlaylist);
            playListEndAdapter = new PlaylistVideoEndAdapter(V.getApplicationContext(), playList,mauManager,this);
            videoEndPlaylist.setAdapter(playListEndAdapter);
            videoEndPlaylist.setLayoutManager(new LinearLayoutManager(V.getApplicationContext(),LinearLayoutManager.HORIZONTAL, false));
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

		initViewsByOrientation();

	}

	/**
	 * initialize buttons
	 */
	private void initButtons() {
		Log.i(TAG, "initButtons: called");
		mPlayPauseButton = (ImageButton) getView().findViewById(R.id.kpoint_kap_video_play_pause_imagebutton);
		mPlayPauseButton.setSelected(false);
		mPlayPauseButton.setOnClickListener(this);
		mKpointFullscreenImagebutton = (ImageButton) getView().findViewById(R.id.kpoint_fullscreen_imagebutton);
		mKpointFullscreenImagebutton.setOnClickListener(this);
		mKpointFullscreenImagebutton.setEnabled(true);
		artifactHelper.initButtons(getLiveFlag());

	}

}
