package com.renrerel.android.kapsule.view.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.PlaylistVideoEndAdapter;
import com.renrerel.android.kapsule.view.ui.helpers.EndScreenHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * <class>KapsuleViewFragment</class>
 * <purpose>This class will act as UI for playing and viewing kapsule details, artifacts data</purpose>
 */
public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
				IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener,
				IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
        View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

	private static final String TAG = KapsuleViewFragment.class.getName();

	/**
	 * kapsule tile
	 */
	private Kapsule mKapTile = null;

	private View activityRootView;
	/**
	 * video player view
	 */
	private TextureView mMediaKapTextureView;

	/**
	 * kap timer
	 */
	private Timer mDismissFloatingVTimer;

	/**
	 * <p>Represents the current state of kap view fragment</p>
	 */
	private KapsuleViewManager.KapViewMode mKapViewMode;

	private PlaylistVideoEndAdapter playListEndAdapter;

	private KapsuleViewArtifactsHelper artifactHelper;

	private EndScreenHelper mEndScreenHelper;

	private List<KPointContent> playList;

	/**
	 * <p>searchInKapsule parameter - direct mapping with search fragment</p>
	 */
	private boolean mInitializeSearchInKap;
	/**
	 * flag to indicate whether if kapsule is resumed
	 */
	private Boolean isKapsuleResumed;
	/**
	 * <p>Source of this kapsule view</p>
	 */
	private String mKapViewSource;
	/**
	 * <p>Current search index sent from search fragment</p>
	 */
	private int mCurrentSearchIndex;

	private boolean isReplayingKap;

	/**
	 * media player of the kapsule
	 */
	private KapsuleMediaPlayer mKapMediaPlayer = null;

	/**
	 * kap fragment listener
	 */
	private IKapsuleViewFragmentListener mKapViewFragmentListener;

	/**
	 * kapsule state manager
	 */
	private IKapsuleStateManager mKapsuleStateManager;

	/**
	 * list of related kapsules
	 */
	private List<KPointContent> mRelatedKapsulesList;

	/**
	 * whether the resume dialog is showing
	 */
	protected boolean mIsFloatingVisible;

	private IKapsuleObjectStateListener mKapsuleObjectStateListener;

	private String isFromUrl;
	private IKapsuleViewSession mKapViewSession;
	private boolean thirdPartyApp;
	private String liveflag;

	/**
	 * user saved list
	 */
	private ArrayList<String> userSavedList;

	/**
	 * third party flag
	 */
	private Boolean isThirdParty;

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

	private String kapTime;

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

	private long mCurrentPosition;

	public void setIsReplayKapsule(boolean isReplayKapsule) {

		this.isReplayingKap = isReplayKapsule;
	}

	private boolean onBackPress;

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
		clearCurrentKapsule(null);
		if(null != mKapViewFragmentListener){
			mKapViewFragmentListener.onLoadNewKapsuleRequested(kapsule.getKapsule_id(), "dir", mChannelName, mPlaylistID, mAccessCode, true, true);
		}else{
			return;
		}
	}

	@Override
	public void onPlayPlayList(Playlist playlist) {
	}

	private String mChannelName;

	private Playlist playlist;

	/**
	 * setPlayList
	 * @param playListInfo
	 */
	public void setPlayList(Playlist playListInfo) {
		playlist = playListInfo;
	}

	private int mPlaylistID;

	public void setPlaylistID(int playlistID) {
		mPlaylistID = playlistID;
	}

	private boolean isPlaylistMode;

	public void setIsPlaylistsMode(boolean isPlaylistsMode) {
		isPlaylistMode = isPlaylistsMode;
	}

	private String kapName,ownerName,kapDes;
	public void setKapName(String s){
		kapName = s;
	}

	public void setKapDes(String s){
		kapDes = s;
	}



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
			showAlertDialog(title,
							message, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BaseKLibUtil.sendReport(KapsuleViewFragment.this, mReportData, false);
									Toast.makeText(getActivity(), "Report sent", Toast.LENGTH_LONG).show();
									getActivity().finish();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.i(TAG, "onClick: user cancelled send report");
									runOnUiThread(new Runnable() {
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
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setIsResumeDialogVisible(false);
						getKapViewSession().toggleUserInitiatedPause(Boolean.FALSE);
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

		mKapsuleObjectStateListener.onStateChanged(mMediaKapTextureView, msg);
	}

	@Override
	public void onKapsuleArtifactLongClicked(int artifactId, IKapsuleArtifactsManager.KapsuleArtifactType artifactObjectType) {
	}

	public void hidecommentText(boolean isHide){

	}

	/**
	 * setIsResumeDialogVisible
	 */
	public void setIsResumeDialogVisible(boolean isResumeDialogVisible) {

		this.mIsFloatingVisible = isResumeDialogVisible;
	}

	private boolean downloadable;

	private boolean isOffline;

	private String mAccessCode;

	@Override
	public void onShowHighlights(Kapsule kapsule, Channel channel) {

	}

	@Override
	public void onShowContextMenu(View view, Kapsule kapsule, Bitmap bitmap, Channel channel, boolean isItOffline, int position) {

	}

	public void setUserSavedList(ArrayList<String> list, String kapsuleId) {
		userSavedList = null;
		getUserSavedListRequest(kapsuleId);
	}

	public void showRelatedKapsuleListingOnEndScreen(List<KPointContent> relatedVideos1) {
		if(null == mEndScreenHelper) {
			return;
		}
		mEndScreenHelper.showRelatedKapsuleListingOnEndScreen(relatedVideos1);



	}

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


	private long recPlaybackOffsetFrom;

	private boolean highPrecisionEnable;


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
