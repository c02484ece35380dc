package com.renrerel.android.kapsule.view.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;
import com.renrerel.android.kapsule.view.ui.seekbar.OnSeekChangeListener;
import com.renrerel.android.kapsule.view.ui.seekbar.SeekParams;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import java.util.ArrayList;
import java.util.List;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener,
        IKapsuleViewArtifactHelperListener, View.OnClickListener, IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener,
        IKapsuleViewGestureListener, View.OnTouchListener, IKapsuleMediaListener, IKapsuleMediaPlayerListener,
        IKPointSendReportListener, IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    /**
     * Tag used for logging
     */
    private static final String TAG = com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment.class.getName();

    /**
     * Kapsule view session
     */
    private IKapsuleViewSession mKapViewSession;

    /**
     * Set when the user interacts with the view
     */
    private boolean userActivityOnView;

    /**
     * The value is set to true when user is seeking kapsule other wise false
     */
    private Boolean isSeekingKap;

    private LinearLayout mSeekbar_LinearLayout;

    /**
     * Playback timer.
     */
    private TextView mPlaybackTimerTextView;

    /**
     * Timer to show remaining duration in the played kapsule
     */
    private TextView mRemaningPlaybackTimerTextView;

    /**
     * Mute sound Button.
     */

    private ImageView kpoint_kap_video_mute_button;

    /**
     * Forward button.
     */
    private ImageButton kpoint_kap_video_seek_forward_button;

    /**
     * Backward button.
     */
    private ImageButton kpoint_kap_video_seek_back_button;

    /**
     * Play/pause toggle button
     */
    private ImageButton mPlayPauseButton;

    /**
     * Vizmark toggle button
     */
    private ImageButton mVizmarkToggle;

    /**
     * Live view count layout
     */
    private LinearLayout liveCountLayout;

    /**
     * seekbar from Media control kit
     */
    private IndicatorSeekBar mSeekBar;
    private RelativeLayout mSeekBarFloatingLayout;

    /**
     * Center fullscreen button
     */
    private ImageButton mKpointFullscreenImagebutton;

    /**
     * Transcript text
     */
    private TextView mTranScriptTextView;

    private ArrayList<Integer> resolutionList;
    private ResolutionListAdapter resolutionListAdapter;
    private RecyclerView videoResolutionRecycleView;

    private ArrayList<String> products;
    private ArrayAdapter arrayAdapter;
    ListPopupWindow listPopupWindow;
    private TextView subtitleLangaugeTextView;

    private TextView liveViewCount;
    ImageView downloadKapsuleImageView;
    private TextView recordingTextView;

    private KapsuleViewArtifactsHelper artifactHelper;
    private CardView cancelDownloadResolutionCardView;
    private NetworkImageView coverImage;
    private LinearLayout coverLayout;
    SearchView searchView;
    private CardView highlightCardView;
    private ImageView highlightImageView;
    RecyclerView bookmarksRecyclerView;
    RelativeLayout bookmarksLayout;
    ImageView closeHighlightImageView;
    private TextView leftDobletabText;
    private View leftSideView;
    private TextView liveStreamState;
    private TextView liveTimeUpadte;
    private RelativeLayout mKapVideoViewLayout;
    private FrameLayout mPrimaryMediaPane;
    private RelativeLayout mSearchOverlayLayout;
    private NetworkImageView mThumbnailImageView;
    private TextView rightDobletabText;
    private RelativeLayout selecteResolutionForVideoLayout;
    private NetworkImageView thumbnailForPodcast;
    private long mKapsuleDuration;
    private int mPresenterPane;
    private int mDefaultPriPaneLeft;
    private int mDefaultSecPaneLeft;
    private int mSlidOutPaneLeft;
    private boolean mSlidoutState;
    private int mCurrentSearchIndex;


    private void initViews() {

        Log.i(TAG, "initViews: called");
        resetViews();

        int orientation = getOrientation();
        artifactHelper.initViews(orientation, getLiveFlag());

        inflateWebblocks();

        /*Modal Kapsule View*/
        initKapVideoView();

        initModVideoView();
        initArtifacts();
        initButtons();

        resolutionList = new ArrayList<>();
        videoResolutionRecycleView = (RecyclerView) getView().findViewById(R.id.resolutionTextRecycleView);
        resolutionListAdapter = new ResolutionListAdapter(V.getApplicationContext(), resolutionList, this, true);
        videoResolutionRecycleView.setAdapter(resolutionListAdapter);
        videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(V.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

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

        if (getLiveFlag().equals("LIVE_EVENT")) {

            //Live stream
            mSeekbar_LinearLayout.setVisibility(View.INVISIBLE);
            mVizmarkToggle.setVisibility(View.INVISIBLE);
        }

        coverLayout = (LinearLayout) getView().findViewById(R.id.kpoint_kapsule_view_cover_layout);
        coverImage = (NetworkImageView) getView().findViewById(R.id.kpoint_kapsule_view_cover_imageview);
        mSearchOverlayLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_kap_video_search_overlay_layout);


        final View prev = getView().findViewById(R.id.kpoint_kap_video_prev_search_imagebutton);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        ViewTreeObserver vto = mSeekBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                mSeekBar.getWidth();
                mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

        if (mPresenterPane == 1) {
            vto = mKapVideoViewLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    //set to default pos.
                    mDefaultSecPaneLeft = (int) mKapVideoViewLayout.getX();
                    mDefaultPriPaneLeft = mDefaultSecPaneLeft;
                    mSlidOutPaneLeft = (int) (mDefaultSecPaneLeft + Math.ceil(mDefaultSecPaneLeft * 3F / 4F));
                    // for landscape, reduce the distance
                    if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        mSlidOutPaneLeft = mDefaultSecPaneLeft + (mDefaultSecPaneLeft / 7);

                    Log.i(TAG, "initViews: right secondary" +
                            " default: " + mDefaultSecPaneLeft +
                            " slidout: " + mSlidOutPaneLeft);

                    //Stop listening now
                    mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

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

        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            private KapsuleBookmark kapBookmark = null;

            @Override
            public void onSeeking(SeekParams seekParams) {

                //set the current progress
                mPlaybackTimerTextView.setText(KapsuleViewUtil.getFormattedTime(seekParams.progress));

                /*Updating percentage on basis of progress & duration */
                float percentage;
                percentage = (seekParams.progress <= mKapsuleDuration) ? (float) (((float) seekParams.progress / 100.0) / ((float) mKapsuleDuration / 100.0)) : 1.0f;
                /*setting thumbnail  */
                float newX = seekParams.seekBar.getX() + seekParams.seekBar.getWidth() * percentage - mThumbnailImageView.getWidth() / 2;
                mThumbnailImageView.setX(newX);
                mThumbnailImageView.setY(mSeekBarFloatingLayout.getY() - mThumbnailImageView.getHeight() - mThumbnailImageView.getHeight() / 10);

                List<KapsuleBookmark> artifactList = artifactHelper.getmKapBookmarkList();

                if (artifactList == null || artifactList.size() == 0)
                    return;

                for (int i = 0; i < artifactList.size() - 1; i++) {
                    KapsuleBookmark artifact1 = artifactList.get(i);
                    KapsuleArtifact artifact2 = artifactList.get(i + 1);

                    int rel_offset_of_bookmark = artifact2.getRel_offset();
                    if (seekParams.progress < rel_offset_of_bookmark && seekParams.progress >= artifact1.getRel_offset()) {
                        if (artifact1 != kapBookmark) {
                            int default_thumbnail = R.drawable.kpoint_bookmark_black;
                            String imageUrl = artifact1.getThumbnail_path();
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

                    seekKapVideoView(progress);
                    Log.v(TAG, "onStopTrackingTouch# " + progress);
                } catch (IllegalStateException ip) {
                    Log.e(TAG, "onSeekBarChanged#e " + ip.getLocalizedMessage());
                }

            }
        });

        //Video resolution
        thumbnailForPodcast = (NetworkImageView) getView().findViewById(R.id.thumbnailForPodcast);
        leftSideView = (View) getView().findViewById(R.id.leftSideView);
        leftDobletabText = (TextView) getView().findViewById(R.id.leftDobletabText);
        rightDobletabText = (TextView) getView().findViewById(R.id.rightDobletabText);

        selecteResolutionForVideoLayout = (RelativeLayout) getView().findViewById(R.id.selecteResolutionForVideoLayout);
        resolutionList = new ArrayList<>();
        videoResolutionRecycleView = (RecyclerView) getView().findViewById(R.id.videoResolutionRecycleView);
        resolutionListAdapter = new ResolutionListAdapter(V.getApplicationContext(), resolutionList, this, false);
        videoResolutionRecycleView.setAdapter(resolutionListAdapter);
        videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(V.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        cancelDownloadResolutionCardView = (CardView) getView().findViewById(R.id.cancelDownloadResolutionCardView);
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

}
