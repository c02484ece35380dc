package com.renrerel.android.kapsule.view.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleSearchAdapter;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.helpers.MediaOnDemandHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.android.kapsule.view.ui.util.KapsuleViewUIUtil;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import java.util.List;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
		IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener,
		IKapsuleViewGestureListener, View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener,
		IKPointLiveKapsuleListener , IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

	private static final String TAG = KapsuleViewFragment.class.getName();
	private Kapsule mKapTile = null;

	// Listener from controller to this fragment provided activity
	private IKapsuleViewFragmentListener mKapViewFragmentListener;

	// Kapsule View Session Reference which represents/is linked with player params of current Kapsule
	private IKapsuleViewSession mKapViewSession;

	// kapsule view timeline sync layer helper
	private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;

	// mod media player instance
	private MediaPlayer mModMediaPlayer = null;

	// media on demand helper
	private MediaOnDemandHelper mModHelper;

	// kapsule state manager
	private IKapsuleStateManager mKapsuleStateManager;

	// kapsule view artifacts helper
	private KapsuleViewArtifactsHelper artifactHelper;

	// source of the kapsule view, passed back when saving the kapsule state
	private String mKapViewSource;

	// related kapsules list
	private List<KPointContent> mRelatedKapsulesList;

	private IKapsuleObjectStateListener mKapsuleObjectStateListener;
	private KapsuleViewer mKapsuleViewer;
	
	private boolean isKapsuleEnded;
	private Boolean isThirdParty;
	private int thirdPartyOffset;

	private Boolean mUserPaused;
	private boolean showSearchLayout;
	private boolean isVideoReport;
	NestedScrollView kapsuleSearchScrollView;
	SearchView searchView;

	private long mCurrentPosition;
	private TextureView mModTextureView;
	private IWebblockViewer mAppshareWebblock;
	private IKPointKapsuleListListener ikPointKapsuleListListener;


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

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "onOptionsItemSelected: called");

		if (isProgressBarVisible()) {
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
				ikPointKapsuleListListener.downloadKapsule(mKapTile, null, false, null,String.valueOf(240));
				break;

			default:
				Log.i(TAG, "onOptionsItemSelected: no handler");
				break;
		}

		return super.onOptionsItemSelected(item);
	}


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
		if (playbackState == 0) {
			mUserPaused = true;
			mKapsuleObjectStateListener.onStateChanged(mKapsuleViewer, "wait");
		} else {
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
	public void onPrepared(IMediaSession mediaSession, String pos) {
		mKapsuleObjectStateListener.onStateChanged(mediaSession, "ready");
	}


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

		ikPointKapsuleListListener.downloadKapsule(mKapTile,null,false,null,String.valueOf(240));

	}


	@Override public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: called");
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState: called");
		Bundle appshareWebblockStateBundle = new Bundle();
		mAppshareWebblock.saveState(appshareWebblockStateBundle);
		outState.putBundle("KEY_APPS_WEBBLOCK_STATE", appshareWebblockStateBundle);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onSearchInKapsuleError(String error) {
		Log.e(TAG, "onSearchInKapsuleError# " + error);
		mKapViewSession.toggleUserInitiatedPause(false);
	}

	private List<SearchInKapsuleObject> transcriptSearchResult;
	private List<SearchInKapsuleObject> highlightSearchResult;


	@Override
	public void onSearchInKapsuleResultSuccess(final List<SearchInKapsuleObject> results) {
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
			kapSearchAdapterForTranscriptRecycleView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
			kapSearchAdapterForTranscriptRecycleView.setAdapter(kapSearchAdapterForTranscript);
			transcriptLayout.setVisibility(View.VISIBLE);
		}
		kapSearchAdapterForHeightLight = null;
		if (highlightSearchResult.size() > 0) {
			kapSearchAdapterForHeightLight = new KapsuleSearchAdapter(getActivity(), mKapViewSession.getKapsule(), highlightSearchResult, this, mKapViewSession.getConfigForCurrentKapsulePlay());
			kapSearchAdapterForHeightLightRecycleView = (RecyclerView) getView().findViewById(R.id.searchInsideVideoHighlightResult);
			kapSearchAdapterForHeightLightRecycleView.setAdapter(kapSearchAdapterForHeightLight);
			kapSearchAdapterForHeightLightRecycleView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
			hightlighLayout.setVisibility(View.VISIBLE);
		}
		pauseKapsule();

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

	private RelativeLayout transcriptLayout;
	private RelativeLayout hightlighLayout;
	private RecyclerView kapSearchAdapterForHeightLightRecycleView;
	private RecyclerView kapSearchAdapterForTranscriptRecycleView;
    private ImageView highlightImageView;
    private LinearLayout mSeekbar_LinearLayout;
	private KapsuleSearchAdapter kapSearchAdapterForHeightLight;
	private KapsuleSearchAdapter kapSearchAdapterForTranscript;
	private CardView highlightCardView;
	private ImageButton mPlayPauseButton;
	private ImageButton mKpointFullscreenImagebutton;
	private ImageView kpoint_kap_video_mute_button;
	private RelativeLayout kpoint_kapsule_view_setting_layout;
	private RelativeLayout selecteResolutionForVideoLayout;
	private IndicatorSeekBar mSeekBar;


}
