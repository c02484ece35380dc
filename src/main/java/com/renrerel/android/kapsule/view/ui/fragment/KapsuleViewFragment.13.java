package com.renrerel.android.kapsule.view.ui.fragment;
import android.graphics.Color;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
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
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.local.LKapsuleAnnotationsViewer;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleBookmarksAdapter;
import com.renrerel.android.kapsule.view.ui.helpers.EndScreenHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewArtifactsHelper;
import com.renrerel.android.kapsule.view.ui.helpers.KapsuleViewTimelineSyncHelper;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class KapsuleViewFragment extends BaseKPointFragment implements IKapsuleViewSessionListener,
        IKapsuleTimeUpdateListener,
        IKapsuleViewArtifactHelperListener,
        View.OnClickListener,
        IKapsuleViewTimelineSyncListener,
        ISearchInKapsuleHelperListener, IKapsuleViewGestureListener,
        View.OnTouchListener,
        IKapsuleMediaListener, IKapsuleMediaPlayerListener,
        IKPointSendReportListener,
        IKPointLiveKapsuleListener,
        IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener, OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    private static final String TAG = KapsuleViewFragment.class.getName();
    private Kapsule mKapTile = null;
    private static final int ANNOTN_CON_PADDING = 12;
    private static final int ANNOTN_MAX_WIDTH = 200;
    private String mKapViewSource;
    private IKapsuleViewSession mKapViewSession;
    private IKapsuleViewFragmentListener mKapViewFragmentListener;
    private FrameLayout mPrimaryMediaPane;
    /**
     * holds the Runnable reference to update the kapsule timeline
     */
    private ScheduledFuture mKapsuleTickScheduledFuture;
    private IKapsuleStateManager mKapsuleStateManager;
    private KapsuleViewer mKapsuleViewer;
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;
    private long mCurrentPosition;
    private KapsuleViewArtifactsHelper artifactHelper;
    private KapsuleViewTimelineSyncHelper mKapTimelineSyncHelper;
    private ScheduledExecutorService mScheduledExecutorService;
    private EndScreenHelper mEndScreenHelper;
    @Override
    public void onKapsuleAnnotationsAppeared(final KapsuleAnnotation annotation) {

        if (!(mKapTile.isDownLoaded_flag()) && !(mKapViewSession.getKapsuleMetaInfo().getASMediaInfo().isBin())) {
            return;
        }
        if (annotation.getAnnotation_type().equalsIgnoreCase("ZOOM")) {
            mZoomCurrentView.setParentFrame(mPrimaryMediaPane);
            float[] changexy = calculateScaledXY(annotation);
            mZoomCurrentView.startZoom(changexy);
        } else {
            final TextView annotationView = new TextView(mActivity.getApplicationContext());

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
            annotationView.setX(changexy[0] + chageInAnnotation[0]);
            annotationView.setY(changexy[1] + chageInAnnotation[1]);
            annotationView.setTag(Integer.valueOf(annotation.getId()));
            mPrimaryMediaPane.addView(annotationView);
            runOnUiThread(new Runnable() {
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
    public void onKapsuleArtifactClicked(int index, IKapsuleArtifactsManager.KapsuleArtifactType artifactType, KapsuleComment comment, SearchInKapsuleObject searchObject, boolean artifactsListFrag) {
        if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark) {
            KapsuleBookmark bookmark = mKapBookmarkList.get(index);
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


    private int mCurrBookmarkIndex;
    private List<KapsuleBookmark> mKapBookmarkList;

    @Override
    public void onKapsuleBookmarkAppeared(KapsuleBookmark bookmark, int index) {
        mCurrBookmarkIndex = index;
        Log.v(TAG, "onBookmarkAppeared: time: " + bookmark.getRel_offset() + " index: " + index);
        artifactHelper.onKapsuleBookmarkAppeared(bookmark, index);
    }

    @Override
    public void onKapsuleBookmarksSuccess(final List<KapsuleBookmark> listBookmarks) {

        String fishEyeThumbnailPath = null;
        if (listBookmarks != null && listBookmarks.size() != 0) {
            String thumbnailPath = listBookmarks.get(0).getThumbnail_path();
            if (thumbnailPath != null && !thumbnailPath.equalsIgnoreCase("null") && (thumbnailPath.length() > 0)) {
                fishEyeThumbnailPath = mKapViewSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(thumbnailPath);
            }
        }
        mKapBookmarkList = listBookmarks;
        mKapArtBookmarksAdapter = new KapsuleBookmarksAdapter(getContext(), mActivity, getKapViewSession().getKapsule(),mKapViewSession,listBookmarks, this);
        bookmarksRecyclerView.setAdapter(mKapArtBookmarksAdapter);
        bookmarksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        final String fishEyeThumbnail = fishEyeThumbnailPath;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapTimelineSyncHelper.setKapBookmark(listBookmarks);

                if (fishEyeThumbnail != null) {
                    ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
                    mThumbnailImageView.setImageUrl(fishEyeThumbnail, imageLoader);
                }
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

    private String mChannelName;
    private String mAccessCode;
    private int mPlaylistID;
    private boolean isPlaylistMode;
    private List<KPointContent> mRelatedKapsulesList;
    private Boolean mIsAnnotationsPresent;
    private String liveflag;

    public void onKapsuleEnd() {

        changeFloatingViewVisibility(true);
        dismissProgressDialog();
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
            mEndScreenHelper.showScreen(mKapViewSource, mAccessCode, mContainsQuiz, getResources().getConfiguration().orientation);

            if (mKapViewFragmentListener != null) {
                mKapViewFragmentListener.showRelatedKapsule(mKapTile, mRelatedKapsulesList, false);
            } else {
                Log.e(TAG, "onOptionsItemSelected: kapsule view fragmentlistener is null");
            }
        }
    }

    @Override
    public void onKapsuleInfoSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderKapsuleInfo(mKapViewSession.getKapsule());
                coverLayout.setVisibility(View.VISIBLE);
                mActivity.getUser().getCabsSession();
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
            hlsOnlyIndicatorView.setVisibility(View.VISIBLE);
        } else {
            hlsOnlyIndicatorView.setVisibility(View.GONE);
        }
    }

    private boolean mContainsQuiz;
    @Override
    public void onKapsuleQuizSuccess(List<KapsuleQuiz> listQuizzes) {
        if (listQuizzes.size() != 0) {
            mContainsQuiz = true;
        }
        mKapTimelineSyncHelper.setKapPoll(artifactHelper.getKapPollsList());

        if (isKapsuleReadyToPlay && mCurrentPosition < 1000 && mKapViewFragmentListener.IsKapsuleViewStartFrombeging())
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                artifactHelper.onPollAppreared(null, KapsuleMCQ.AppearAt.START);
            }
        });
    }

 private  long timeStart;
    @Override
    public void onKapsuleReady() {
        Log.v(TAG, "onKapsuleReady#kapsule ready to play");

        mKapViewFragmentListener.onKapsuleAttainedReadyState();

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
        mKapsuleTickScheduledFuture = mScheduledExecutorService.
                scheduleWithFixedDelay(getRunnableForTimeUpdate(this), 0, 250, TimeUnit.MILLISECONDS);
        Log.v(TAG, "onKapsuleReady#hiding dialog");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleProgressViewDialog(false);
                changeFloatingViewVisibility(false);
                if(((KapsuleTimeLine) mKapViewSession.getKapsuleTimeline().get(0)).getTimestamp()!=0)
                {
                    showSlidesWebblock();
                    if (mSlideImageView != null) {
                        mSlideImageView.setOnTouchListener(KapsuleViewFragment.this);
                    }
                }
            }
        });

        Log.i(TAG, "onKapsuleReady#kapsule ready to play HLS  "+ hlspresent);

        if (mKapViewSession.getKapsule() != null && mKapViewSession.getKapsule().getThumbnail_url() != null &&
                mKapViewSession.getKapsule().getProperties()!=null && mKapViewSession.getKapsule().getProperties().containsKey("podcast")){
            mActivity.getUser().getCabsSession();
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
    private  boolean is_podcast;

    @Override
    public void onKapsuleSeek(int seekToTime) {
        Log.v(TAG, "onKapsuleSeek#kapsule waiting to seek: position" + seekToTime);
        doKapsuleSeek(seekToTime);

    }

    private SlideView mSlideImageView;
    private TextureView mMediaKapTextureView;
    private boolean isKapsuleReadyToPlay;
    private LKapsuleAnnotationsViewer mAnnotationsViewer;
    private IViewZoomer mZoomCurrentView;
    private KapsuleBookmarksAdapter mKapArtBookmarksAdapter;
    private NetworkImageView coverImage;
    private NetworkImageView thumbnailForPodcast;
    private LinearLayout coverLayout;
    private NetworkImageView mThumbnailImageView;

    private List<TextView> mAnnotations;

    RelativeLayout bookmarksLayout;
    NestedScrollView kapsuleSearchScrollView;
    RecyclerView bookmarksRecyclerView;
    SearchView searchView;
    private CardView highlightCardView;
    ImageView hlsOnlyIndicatorView;
}
