package com.renrerel.android.kapsule.view.ui.fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.interfaces.IWebblockViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
		IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener, 
		ISearchInKapsuleHelperListener, IKapsuleViewGestureListener, View.OnTouchListener, IKapsuleMediaListener, 
		IKapsuleMediaPlayerListener,IKPointSendReportListener,
		IKPointLiveKapsuleListener,IKPointLiveKapsuleStreamsListener,
		IOnKapsuleVismarkClickedListener,
        OnResolutionSelect,GetSavedListListener,
        IKapsuleTileAdapterListener {

    
    private static final String TAG = KapsuleViewFragment.class.getName();
   
    
	private boolean isVideoViewInLeftPane;		//boolean to check which video view is in left pane
	private boolean isRightPaneTV;
	private Timer mDismissFloatingVTimer;
	private RelativeLayout mPlayerControlLayout;
	private IndicatorSeekBar mSeekBar;
	
	private RelativeLayout mSeekBarFloatingLayout;
	private IKapsuleViewSession mKapViewSession;
	private KapsuleViewGestureListener mGestureListener;
	private IViewZoomer mZoomCurrentView;

	private SlideView mSlideImageView;
	private IWebblockViewer mAppshareWebblock;
	private ASViewer mAsViewer;
	private LKapsuleAnnotationsViewer mAnnotationsViewer;
	private RelativeLayout mKapVideoViewLayout;
	private TextureView mPresenterKapTextureView;
	private TextureView mModTextureView;
	private ImageButton mPlayPauseButton;
	private ImageButton mKpointFullscreenImagebutton;
	private TextureView mMediaKapTextureView;
	private LinearLayout mSeekbar_LinearLayout;
	private IKapsuleStateManager mKapsuleStateManager;
	private ImageView mZoomParentView;
	private boolean userActivityOnView;
	ImageView downloadKapsuleImageView;
	private ImageView expandPlaylist;

	private KapsuleViewArtifactsHelper artifactHelper;
	SearchView searchView;
	private CardView highlightCardView;
	private ImageView highlightImageView;
	private ImageView kpoint_kap_video_mute_button;
	private TextView liveViewCount;
	private String kapDes;
	private String kapName;

	private String mChannelName;
	private Kapsule mKapTile = null;
	private List<KapsuleBookmark> mKapBookmarkList;
	RelativeLayout bookmarksLayout;
	private TextView mTranScriptTextView;
	private RelativeLayout selecteResolutionForVideoLayout;
	private ArrayList<Integer> resolutionList;

    private ResolutionListAdapter resolutionListAdapter;
	private Boolean mInSearchMode;
	private Boolean isSeekingKap;

    private Boolean mIsAnnotationsPresent ;
	private long mCurrentPosition;
	private boolean showSearchLayout;
	private boolean isReplayingKap = false;
	protected String fragmentTag;
	private String isFromUrl;
	private KapsuleViewManager.KapViewMode mKapViewMode;
	private boolean isOffline = false;
	private boolean isPlaylistMode;
	private RecyclerView videoEndPlaylist;

	@Override
	public boolean IsSeekingKapsule() {
		return isSeekingKap;
	}
	 
	@Override
	public void OnNetworkUnavailable() {
		postToUi(new Runnable() {
			@Override
			public void run() {
					onKapsuleViewError(getString(R.string.network_text));
			}
		});
	}

	public void SetInSearchMode(boolean inSearchMode) {
		mInSearchMode = inSearchMode;
	}

	public HttpDataSource.Factory buildHttpDataSourceFactory() {
		fragmentTag = Util.getUserAgent(kPointApp.getApplicationContext(), "kPoint");
		HttpDataSource.Factory datasourceFactory = new DefaultHttpDataSourceFactory(fragmentTag);
		String authHeader = "OAuth " + kPointApp.getUser().getCabsSession();
		datasourceFactory.getDefaultRequestProperties().set("Authorization", authHeader);
		return datasourceFactory;
	}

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
		mPlayerControlLayout.setVisibility(View.GONE);
		highlightCardView.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		floatingOverlay.hide();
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

	private void showModVideoView() {
		if (mKapTile.isDownLoaded_flag()) return;
		reSizeModVideoView(true);
		mAsViewer.setVisibility(View.GONE);
	 	mSlideImageView.setVisibility(View.GONE);
		mAppshareWebblock.setVisibility(View.GONE);

	}

	private void showPlayListVideoEnd() {
		if(isPlaylistMode) {
			videoEndPlaylist.setVisibility(View.VISIBLE);
			expandPlaylist.setVisibility(View.GONE);
		}
	}

	private void showResolutionScreen() {
		Map<String, Object> map = mKapViewSession.getKapsule().getProperties();
		resolutionList.clear();
		for (Map.Entry<String, Object> entry : map.entrySet())
		{
			System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
			if ((entry.getKey()).startsWith("video.res")) {
				String[] arrOfStr = entry.getKey().split("video.res.");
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

	private void showWhiteboardView() {
		showSlidesWebblock();
	}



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

	private void toggleWebblock(KapsuleTimeLine currentZoomWebblock) {
		if (mKapViewSession == null || currentZoomWebblock == null) {
			return;
		}

		if(isVideoViewInLeftPane && KapsuleViewUtil.getMediaTypeFromString((String) currentZoomWebblock.getMedia().get(0)) != KapsuleViewUtil.MediaType.Video){
			shiftVideoView(false);
		}
		if(!isVideoViewInLeftPane && isRightPaneTV && currentZoomWebblock.getMedia().size() > 1){
			showKapVideoViewLayout();
		}
		
		KapsuleViewUtil.MediaType mediaType = KapsuleViewUtil.getMediaTypeFromString((String) currentZoomWebblock.getMedia().get(0));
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
	
	
	private void videoIsOffline() {
		searchView.setVisibility(View.GONE);
		highlightCardView.setVisibility(View.GONE);
		artifactHelper.hideButtonForOffline();
		downloadKapsuleImageView.setVisibility(View.GONE);
	}



}
