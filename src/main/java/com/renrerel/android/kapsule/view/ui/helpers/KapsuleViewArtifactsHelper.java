/*
 * Runs the artifact panel of a kapsule view. It covers the bookmark (highlight), comment,
 * transcript and in-kapsule search tabs, a landscape strip and full-screen pager for visual marks,
 * and the like, share, save-to-list and comment-posting controls. setView must supply the root
 * view first. initViews then wires the header and comment bar and calls initHighlightViews, and
 * initButtons registers the four tab buttons with the segmented helper that initViews created.
 * getKapsuleArtifacts starts the fetches, and results return through the fetch/add callbacks,
 * which store lists, rebuild adapters, set per-tab received flags and redraw the selected tab on
 * the UI thread. Comments page in blocks of 15 through a scroll listener and loadMore, and reset
 * releases the adapters, helpers, lists and fragment reference.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renrerel.android.animations.FoldAnimation;
import com.renrerel.android.animations.ScaleInFromLeftAnimation;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IOnUserListSelected;
import com.renrerel.android.baseklib.pojos.CommentMentions;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleReplyCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;
import com.renrerel.android.kapsule.view.pojos.heatmap.HeatMapPoint;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleBookmarksAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleCommentsAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleSearchAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleTranscriptAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleVismarksAdapter;
import com.renrerel.android.kapsule.view.ui.adapters.VismarksPagerAdapter;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.android.kapsule.view.ui.interfaces.IArtifactSegmentedHelper;
import com.renrerel.android.kapsule.view.ui.interfaces.IKapsuleViewPollHelper;
import com.renrerel.android.kapsule.view.ui.listeners.ICommentMentionClickListeners;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.IShowPagerViewListener;
import com.renrerel.android.kapsule.view.ui.views.KeyboardEditText;
import com.renrerel.android.kapsule.view.ui.views.LinePageIndicator;
import com.renrerel.android.kapsule.view.util.ArtifactComparator;
import com.renrerel.common.ui.adapters.KapsuleTagsAdapter;
import com.renrerel.common.ui.listeners.KapsuleTagsListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the callback target for many sources: artifact fetch and add results, tab and
 * share clicks, vismark clicks, pager page changes, tag and mention clicks, saved-list selection
 * and like results. All per-kapsule artifact state therefore lives in the fields below and is
 * shared by those callbacks.
 */
public class KapsuleViewArtifactsHelper implements IKapsuleArtifactsListener, View.OnClickListener, IOnKapsuleVismarkClickedListener, ViewPager.OnPageChangeListener, IShowPagerViewListener, IKapsuleInteractionListener, KapsuleTagsListener, ICommentMentionClickListeners, IOnUserListSelected, GetSavedListListener {

    private static final String TAG = KapsuleViewArtifactsHelper.class.getName();

    private KPointConfig config;
    private ImageView shareKapsuleImageView;
    private IKapsuleViewSession kvSession;
    private RecyclerView replyCommentsRecyclerView;
    private LinearLayout likeShareLinearLayout;
    private KapsuleViewFragment kapsuleViewFragment;
    private IMauManager mauMgr;
    private LinearLayout kPointLive_postComment;
    RelativeLayout replyCommentLayout;
    private TextView commentAuthor;
    private TextView commentText;
    private TextView commentTime;
    private LinearLayout kPointLive_postReplyComment;
    private RelativeLayout parentComment;
    private ImageView parentBack;
    private KeyboardEditText commentEditText;
    private TextView kapsuleAuthorName;
    private TextView totalKapsuleLikeTextView;
    private TextView kapsuleDate;
    private ImageView likeKapsuleImageView;
    private TextView kapsuleStartTime;
    private TextView kapsuleTitle;
    private TextView totalKapsulePlayTextView;
    ImageView userImage;
    private TextView kapsuleUserName;
    /**
     * The same list object is handed to the bookmarks, vismarks strip and vismarks pager adapters
     * in onKapsuleBookmarksSuccess. onAddBookmarkSuccess appends to it and re-sorts it in place,
     * so every adapter built from it sees the change.
     */
    private List<KapsuleBookmark> mKapBookmarkList;
    /**
     * Wrapper from the first comments page only; later pages are appended to kapsuleCommentList,
     * which is this wrapper's list, so getKapCommentsList also returns the appended comments.
     */
    private KapsuleCommentsList mKapComments;
    /**
     * Every MCQ from every fetched quiz flattened into one list; onPollAppreared filters it by
     * appearance point for start and end polls.
     */
    private List<KapsuleMCQ> mKapPollsList;
    private List<KapsuleTranscript> mKapsuleTranScriptList;
    /**
     * Each of these received flags is set by the matching success or error callback and tells
     * showListView whether to show data (or a not-found message) instead of the loading text.
     */
    private boolean isTranscriptResponseReceived = false;
    private List<KapsuleQuiz> mKapQuizList;
    private List<KapsuleQuestion> mKapQuestionList;
    /**
     * Starts as an empty list so the search tab's size check works before any search result has
     * been set; reset sets it to null.
     */
    private List<SearchInKapsuleObject> mSearchInKapObjectList = new ArrayList<>();
    private KapsuleBookmarksAdapter mKapArtBookmarksAdapter;
    private KapsuleTranscriptAdapter mKapArtTranscriptAdapter;
    private KapsuleCommentsAdapter mKapsuleCommentsAdapter;
    private KapsuleCommentsAdapter mKapsuleReplyCommentsAdapter;
    private KapsuleSearchAdapter kapSearchAdapter;
    private IKapsuleViewPollHelper mKapsuleViewPollHelper;

    private SearchInKapsuleHelper mKapsuleSearchHelper;
    private RelativeLayout kpoint_kap_artifacts_layout;
    private LinearLayout kpoint_kapsule_artifacts_linearlayout;
    private RecyclerView mKapArtifactsListView;
    private TextView emptyTextView;
    /**
     * Root view supplied by setView; initViews, initButtons, initHighlightViews, setTitle and
     * several handlers all call findViewById on it, so setView must run before any of them.
     */
    private View view;

    private StaggeredGridLayoutManager _sGridLayoutManager;

    private IArtifactSegmentedHelper mArtifactSegmentedHelper;
    private LinearLayoutManager mLinearLayoutManager;

    private ImageButton mBookmarksImageButton;
    private ImageButton mCommentsImageButton;
    private ImageButton mTranscriptImageButton;
    private ImageButton mSearchInKapImageButton;

    private boolean isBookmarkResponseReceived = false;
    private boolean isCommentsResponseReceived = false;
    private boolean isQuestionsResponseReceived = false;
    private boolean isSearchInKapResponseReceived = false;
    private IKapsuleViewArtifactHelperListener listener;

    private LinearLayout mKapsuleVismarkLayout;
    private RecyclerView mKapsuleVismarksList;

    private VismarksPagerAdapter mVismarksPagerAdapter;
    private ViewPager mVismarkFullScreenPager;
    private LinePageIndicator mVismarkFullScreenPageIndicator;
    private KapsuleVismarksAdapter mKapsuleVismarksAdapter;
    private ImageButton mShowNextVismarkButton;
    private ImageButton mShowPreviousVismarkButton;
    private RelativeLayout mVismarkFullScreenLayout;
    private ImageButton mCloseFullScreenViewButton;

    /**
     * Last playback-reached indexes reported by onTranscriptAppeared and
     * onKapsuleBookmarkAppeared; showArtifactView passes them to showListView so reopening the tab
     * scrolls to the current item.
     */
    private int mPreviousTranscriptListIndex;
    private int mPreviousBookmarkListIndex;
    /**
     * True only when onPollAppreared found at least one START poll; read through
     * isStartQuizPresent().
     */
    private boolean isStartQuizPresent = false;
    /**
     * Set after a quiz fetch succeeds or fails, so callers can tell the quiz request has finished
     * either way.
     */
    private boolean gotQuizResponse = false;
    /**
     * The user's request to show the vismarks strip; enableDisableVismarksBar shows the strip only
     * while this is true and the orientation is landscape.
     */
    private boolean mMakeVismarksBarVisible = false;
    /**
     * True while the full-screen vismark pager is open. Leaving landscape hides the pager but
     * keeps this flag, so returning to landscape reopens it.
     */
    private boolean isVismarkPagerVisible = false;
    private ImageView dropUp, postCommentImage, dropDown;
    private TextView kapsuleDes;
    private RelativeLayout kapsuleTitleLayout;
    /**
     * Server-reported total number of top-level comments; loadMore stops once the fetched offset
     * reaches it.
     */
    private long commentCount = 0;
    /**
     * Offset of the next comments page, advanced by 15 per response and capped at the total count;
     * 0 means the next response is treated as the first page.
     */
    private long fisrtComment = 0;
    /**
     * The list the comments adapter displays; pages after the first are appended here.
     */
    private List<KapsuleComment> kapsuleCommentList;
    KapsuleTagsAdapter tagsAdapter;
    RecyclerView tagsRecyclerView;
    private String liveFlag;
    private ImageView addToListImageVIew;
    private KapsuleReplyCommentsList kapsuleReplyCommentsLists;
    private PopupWindow changeSortPopUp;
    List<String> tags;
    private TextView kapsulePublishTime;
    private ImageView kapsuleOwnerImage;
    /**
     * Local like state and count. The count is adjusted by one on each like/unlike success rather
     * than refetched.
     */
    private boolean isLiked;
    int likeCount;
    private EditText commentReplyEditText;
    public boolean comment;
    /**
     * Set by hideButtonForOffline; stops showListView and the search click from showing the
     * comment bar again.
     */
    private boolean isoffline;
    /**
     * Guards against overlapping page requests. loadMore sets it, and the comments success and
     * error callbacks or a thrown request clear it.
     */
    private boolean isLoadingMoreComments = false;
    /**
     * Kept so showListView can remove the previous comments scroll listener before adding a new
     * one, leaving exactly one attached.
     */
    private RecyclerView.OnScrollListener mCommentsScrollListener;


    /**
     * The listener must be a KapsuleViewFragment, because it is cast to one here and a different
     * implementation would throw ClassCastException. The fragment is then used for activity
     * access, seeking and layout callbacks.
     */
    public KapsuleViewArtifactsHelper(KPointConfig config, IKapsuleViewSession kapsuleViewSession, IKapsuleViewArtifactHelperListener listener, IMauManager mauManager) {
        this.config = config;
        this.kvSession = kapsuleViewSession;
        this.listener = listener;
        kapsuleViewFragment = (KapsuleViewFragment) listener;
        mauMgr = mauManager;
    }

    /**
     * Binds the header, comment bar and tab list views and installs their click and focus
     * handlers, then sets up the vismark views. It relies on view having been set and returns
     * early without an attached activity.
     */
    public void initViews(int orientation, String liveFlag) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        kpoint_kapsule_artifacts_linearlayout = view.findViewById(R.id.kpoint_kapsule_artifacts_linearlayout);
        kpoint_kap_artifacts_layout = view.findViewById(R.id.kpoint_kap_artifacts_layout);

        // The segmented helper must exist before initButtons registers the tab buttons with it.
        mArtifactSegmentedHelper = new ArtifactSegmentedHelper(config);
        mKapArtifactsListView = (RecyclerView) view.findViewById(R.id.kpoint_kap_artifacts_listview);
        mLinearLayoutManager = new LinearLayoutManager(kapsuleViewFragment.getActivity());
        mKapArtifactsListView.setLayoutManager(mLinearLayoutManager);

        emptyTextView = (TextView) view.findViewById(R.id.kpoint_ka_bookmarks_empty_view);
        // The list starts in the loading state; showListView replaces this text once a tab's
        // response flag is set.
        emptyTextView.setText(kapsuleViewFragment.getActivity().getString(R.string.loading_text));

        kPointLive_postComment = view.findViewById(R.id.kPointLive_commentPost);
        postCommentImage = view.findViewById(R.id.postCommentButton);
        parentComment = view.findViewById(R.id.parent_comment);
        commentAuthor = view.findViewById(R.id.parentcomment_display_name);
        commentText = view.findViewById(R.id.parent_comment_text);
        commentTime = view.findViewById(R.id.parentcomment_time_last_update);
        parentBack = view.findViewById(R.id.parentCommentBack);
        replyCommentLayout = view.findViewById(R.id.replyCommentLayout);
        replyCommentsRecyclerView = view.findViewById(R.id.replyCommentsRecyclerView);
        likeShareLinearLayout = view.findViewById(R.id.likeShareLinearLayout);
        shareKapsuleImageView = view.findViewById(R.id.shareKapsuleImageView);
        // Sharing uses the kapsule's own share URL; shareKapsuleMessage also pauses playback.
        shareKapsuleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Kapsule kapsule = kvSession.getKapsule();
                shareKapsuleMessage(kapsule.getShare_url());
            }
        });
        likeKapsuleImageView = view.findViewById(R.id.likeKapsuleImageView);
        likeKapsuleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeKapsule();
            }
        });
        totalKapsulePlayTextView = view.findViewById(R.id.totalKapsulePlayTextView);
        totalKapsuleLikeTextView = view.findViewById(R.id.totalKapsuleLikeTextView);
        userImage = view.findViewById(R.id.userImageView);
        // The user avatar is a rounded 50x50 letter tile built from the configured user's display
        // name, used as both name and key.
        LetterTileProvider letterTileProvider = new LetterTileProvider(config.getApplicationContext());
        Drawable drawable = letterTileProvider
                .getRoundedLetterTile(config.getUser().getDisplayname(),
                        config.getUser().getDisplayname(), 50, 50);
        userImage.setImageDrawable(drawable);
        // Back arrow of the reply view: re-running the comment case of showListView restores the
        // main comment list, the comment bar and the title area.
        parentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactComment, true, -1);
            }
        });
        commentEditText = view.findViewById(R.id.kpoint_kvf_post_comment_edittext);
        // Focusing the comment box hides the description, arrows, tags and title, and collapses
        // every comment so there is room to type; losing focus uncollapses them and shows the
        // title again. kapsuleDes, dropUp and dropDown are assigned later in this method, and
        // tagsRecyclerView only in setTitle, so setTitle must have run before focus changes.
        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.i("TRACER MAIn comment", "" + b);
                if (b) {
                    kapsuleDes.setVisibility(View.GONE);
                    dropUp.setVisibility(View.GONE);
                    dropDown.setVisibility(View.VISIBLE);
                    tagsRecyclerView.setVisibility(View.GONE);
                    kapsuleTitleLayout.setVisibility(View.GONE);
                    if (mKapsuleCommentsAdapter != null) {
                        mKapsuleCommentsAdapter.collapsAll(true);
                        mKapsuleCommentsAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mKapsuleCommentsAdapter != null) {
                        mKapsuleCommentsAdapter.collapsAll(false);
                    }
                    kapsuleTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Posts the trimmed text. Blank input shows the comment-failure toast; otherwise the text
        // is sent, the box cleared and any user-initiated pause released. An API exception is only
        // printed, so the box is still cleared.
        postCommentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentEditText.setTextColor(Color.parseColor("#555555"));
                Log.i(TAG, "postComment: post comment");
                String commentText = commentEditText.getText().toString().trim();
                if (commentText.length() > 0) {
                    try {
                        kvSession.getKapsuleArtifactsManager().postComment(commentText);
                    } catch (KPointApiException e) {
                        e.printStackTrace();
                    }
                    commentEditText.setText(null);
                    kvSession.toggleUserInitiatedPause(false);
                } else {
                    onPostCommentFail(kapsuleViewFragment.getActivity().getString(R.string.no_comment_text));
                }
            }
        });

        this.liveFlag = liveFlag;
        kapsuleTitleLayout = view.findViewById(R.id.kapsuleTitleLayout);
        // Places the scrolling artifact area between the title block and the comment bar;
        // showListView rebuilds the same rules for the comment tab.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollParams.addRule(RelativeLayout.BELOW, R.id.kapsuleTitleLayout);
        scrollParams.addRule(RelativeLayout.ABOVE, R.id.kPointLive_commentPost);
        kpoint_kap_artifacts_layout.setLayoutParams(scrollParams);
        kPointLive_postComment.setVisibility(View.VISIBLE);
        kapsuleAuthorName = view.findViewById(R.id.kapsuleAuthorName);
        kapsuleDate = view.findViewById(R.id.kapsuleDate);
        kapsuleStartTime = view.findViewById(R.id.kapsuleStartTime);
        kapsuleTitle = view.findViewById(R.id.kapsuleTitle);
        kapsuleUserName = view.findViewById(R.id.kapsuleUserName);
        kapsuleOwnerImage = view.findViewById(R.id.kapsuleOwnerImage);
        kapsulePublishTime = view.findViewById(R.id.kapsulePublishTime);
        // Tapping the title expands the description and swaps the arrows, without touching the
        // tags; the down arrow also shows tags and the like/share row.
        kapsuleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kapsuleDes.setVisibility(View.VISIBLE);
                dropUp.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.GONE);
            }
        });
        kapsuleDes = view.findViewById(R.id.kapsuleDescription);
        dropUp = view.findViewById(R.id.dropUpImage);
        dropUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kapsuleDes.setVisibility(View.GONE);
                dropUp.setVisibility(View.GONE);
                dropDown.setVisibility(View.VISIBLE);
                tagsRecyclerView.setVisibility(View.GONE);

            }
        });
        // Like and play counts come from the kapsule already in the session. likeCount is seeded
        // here so later like/unlike successes can adjust it.
        Kapsule currentKapsule = kvSession.getKapsule();
        tags = currentKapsule.getTags();
        dropDown = view.findViewById(R.id.dropDownImage);
        totalKapsuleLikeTextView.setText("\u2022 " + currentKapsule.getLike_count() + " Likes");
        totalKapsulePlayTextView.setText(currentKapsule.getView_count() + " Plays");
        likeCount = currentKapsule.getLike_count();
        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kapsuleDes.setVisibility(View.VISIBLE);
                showTags(currentKapsule.getTags());
                likeShareLinearLayout.setVisibility(View.VISIBLE);
                dropUp.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.GONE);
                tagsRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        // The liked state arrives asynchronously through isKapsuleLiked, which sets the thumb icon
        // and redraws the count.
        try {
            kvSession.islikedKapsule(currentKapsule, this);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        addToListImageVIew = view.findViewById(R.id.addToListImageVIew);
        addToListImageVIew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addKapsuleToList();
            }
        });

        // reply comment views
        kPointLive_postReplyComment = view.findViewById(R.id.kPointLive_replycommentPost);
        commentReplyEditText = view.findViewById(R.id.kpoint_kvf_post_reply_comment_edittext);

        // Vismark strip and pager views are looked up last, from the same root view.
        initHighlightViews(orientation);
    }

    /**
     * Builds a new search helper with the current kapsule and playback info under the two keys the
     * helper reads; any previous helper is simply replaced.
     */
    public void initKapsuleSearchHelper(String searchStr, SearchView searchImageView, KapsuleViewFragment kapsuleViewFragment) {
        Map<String, Object> params = new ConcurrentHashMap<String, Object>();
        params.put("KAPSULE_TILE_KEY", kvSession.getKapsule());
        params.put("KAPSULE_PLAYBACK_PROXY", kvSession.getKapPlaybackInfo());
        mKapsuleSearchHelper = new SearchInKapsuleHelper(kapsuleViewFragment, kapsuleViewFragment.getActivity(), searchImageView, kvSession, searchStr, params);
    }

    /**
     * Must follow initViews, since it registers the buttons with mArtifactSegmentedHelper; the
     * four buttons double as tabs through this class's onClick.
     */
    public void initButtons(String liveFlag) {
        mBookmarksImageButton = (ImageButton) view.findViewById(R.id.kpoint_kapsule_bookmarks_button);
        mBookmarksImageButton.setOnClickListener(this);

        mCommentsImageButton = (ImageButton) view.findViewById(R.id.kpoint_kapsule_comments_button);
        mCommentsImageButton.setOnClickListener(this);

        mTranscriptImageButton = (ImageButton) view.findViewById(R.id.kpoint_kapsule_transcript_button);
        mTranscriptImageButton.setOnClickListener(this);

        mSearchInKapImageButton = (ImageButton) view.findViewById(R.id.kpoint_kapsule_search_button);
        mSearchInKapImageButton.setOnClickListener(this);

        List<View> artifactViewList = new ArrayList<View>();
        artifactViewList.add(mBookmarksImageButton);
        artifactViewList.add(mCommentsImageButton);
        artifactViewList.add(mTranscriptImageButton);
        artifactViewList.add(mSearchInKapImageButton);
        // List order here is the order that next/previous navigation walks, and the transcript tab
        // starts hidden until checkAndHideIfTranscriptNotExist shows it.
        mArtifactSegmentedHelper.addSegmentedViews(artifactViewList);
        mArtifactSegmentedHelper.hideSegmentedView(mTranscriptImageButton);
    }

    /**
     * Routes an item tap by artifact type. List items seek the video to the artifact's offset and
     * log the selection source, while the reply types open or scroll the reply view. position
     * indexes the list matching the type.
     */
    @Override
    public void onKapsuleArtifactClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType artifactType, KapsuleComment kapsuleComment, SearchInKapsuleObject searchInKapsuleObject, boolean isShouldScroll) {
        if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark) {
            KapsuleBookmark kBook = mKapBookmarkList.get(position);
            kapsuleViewFragment.seekKapVideoView((int) kBook.getRel_offset());
            kvSession.getKapsuleViewAnalyticsManager().
                    trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark, kBook.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectBookmarkTab);
        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript) {
            KapsuleTranscript kTranscript = mKapsuleTranScriptList.get(position);
            kapsuleViewFragment.seekKapVideoView((int) kTranscript.getRel_offset());
            kvSession.getKapsuleViewAnalyticsManager().
                    trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript, (int) kTranscript.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectTranscriptTab);

        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuestion) {
            KapsuleQuestion kapsuleQuestion = mKapQuestionList.get(position);
            kapsuleViewFragment.seekKapVideoView((int) kapsuleQuestion.getRel_offset());
            kvSession.getKapsuleViewAnalyticsManager().
                    trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuestion, kapsuleQuestion.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectQueriesTab);

        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown) {
            // Search results seek like other items, then restore the normal layout: comment bar
            // (unless offline), panel moved back by moveArtifactHelperToTopOrBottom(0) and title
            // shown.
            SearchInKapsuleObject kapsuleObject = mSearchInKapObjectList.get(position);
            kapsuleViewFragment.seekKapVideoView(kapsuleObject.getRel_offset());
            kvSession.getKapsuleViewAnalyticsManager().
                    trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, kapsuleObject.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectSearch);
            if (!isoffline) {
                kPointLive_postComment.setVisibility(View.VISIBLE);
            }
            listener.moveArtifactHelperToTopOrBottom(0);
            kapsuleTitleLayout.setVisibility(View.VISIBLE);
        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark) {
            // A vismark tap while the full-screen pager is open folds it over 500 ms; the delayed
            // step hides it, clears the strip's page highlight and resumes playback once the
            // animation has had time to run.
            if (mVismarkFullScreenLayout.getVisibility() == View.VISIBLE) {
                FoldAnimation scaleInAnim = new FoldAnimation(mVismarkFullScreenLayout);
                scaleInAnim.setDuration(500).animate();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVismarkFullScreenLayout.setVisibility(View.GONE);
                        mKapsuleVismarksAdapter.setPageIndex(-1);
                        isVismarkPagerVisible = false;
                        kvSession.toggleUserInitiatedPause(false);
                    }
                }, 500);
            }
            // Vismarks are bookmarks, so the tap seeks through mKapBookmarkList and is tracked as
            // a bookmark from the bookmark tab.
            KapsuleBookmark kBook = mKapBookmarkList.get(position);
            kapsuleViewFragment.seekKapVideoView((int) kBook.getRel_offset());
            kvSession.getKapsuleViewAnalyticsManager().
                    trackArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark, kBook.getId(),
                            IKapsuleViewAnalyticsManager.ArtifactSelectionSource.SelectBookmarkTab);
        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactReplyComment) {
            // The reply adapter is built over the tapped comment's own reply list, so replies
            // added to that list later show up after a refresh of this adapter.
            mKapsuleReplyCommentsAdapter = new KapsuleCommentsAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), kapsuleComment.getKapsuleReplyCommentsList().getList(), KapsuleViewArtifactsHelper.this, kvSession, true, config.getUser().getDisplayname(), this, kapsuleViewFragment.getVideoDuration());
            showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactReplyComment, true, -1);

        } else if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactReplyCommentClick) {
            // With scrolling requested while the comment bar is showing, the header and bar
            // collapse and the tapped comment is pinned 50 px from the top. Otherwise the layout
            // is restored and the keyboard dismissed.
            if (isShouldScroll && kPointLive_postComment.isShown()) {
                kPointLive_postComment.setVisibility(View.GONE);
                kapsuleTitleLayout.setVisibility(View.GONE);
                mLinearLayoutManager.scrollToPositionWithOffset(position, 50);
                kapsuleDes.setVisibility(View.GONE);
                dropUp.setVisibility(View.GONE);
                dropDown.setVisibility(View.VISIBLE);
                tagsRecyclerView.setVisibility(View.GONE);
            } else {
                kPointLive_postComment.setVisibility(View.VISIBLE);
                kapsuleTitleLayout.setVisibility(View.VISIBLE);
                // Both hide-keyboard steps cast or use config's application context, so this
                // branch relies on that context being an Activity.
                BaseKLibUtil.hideKeyboard((Activity) config.getApplicationContext());
                InputMethodManager imm = (InputMethodManager) config.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //Hide the keyboard
                imm.hideSoftInputFromWindow(view.findViewById(R.id.kpoint_kvf_post_comment_edittext).getWindowToken(), 0);
                view.findViewById(R.id.kpoint_kvf_post_comment_edittext).clearFocus();
            }
        }

    }

    @Override
    public void onKapsuleArtifactLongClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType artifactType) {
        if (artifactType == IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark) {
            showVismarksPagerView(position);
        }
    }

    @Override
    public void onFetchArtifactSuccess(Object artifact, IKapsuleArtifactsManager.KapsuleArtifactType artifactType) {
        switch (artifactType) {
            case ArtifactBookmark: {
                List<KapsuleBookmark> kList = (List<KapsuleBookmark>) artifact;
                onKapsuleBookmarksSuccess(kList);
                break;
            }
            case ArtifactTranscript: {
                KapsuleTranscriptList list = (KapsuleTranscriptList) artifact;
                onKapsuleTranscriptSuccess(list);
                break;
            }
            case TranscriptLanguage: {
                ArrayList<KapsuleTranscriptLanguageList> kapsuleTranscriptLanguageLists = (ArrayList<KapsuleTranscriptLanguageList>) artifact;
                onKapsuleTranscriptLanguageSuccess(kapsuleTranscriptLanguageLists);
                break;
            }
            case ArtifactComment: {
                KapsuleCommentsList kapsuleCommentsList = (KapsuleCommentsList) artifact;
                onKapsuleCommentsSuccess(kapsuleCommentsList);
                break;
            }
            case ArtifactHeatMap: {
                onKapsuleHeatMapSuccess((ArrayList<HeatMapPoint>) artifact);
                break;
            }
            case ArtifactAnnotation: {
                List<KapsuleAnnotation> annotationsList = (List<KapsuleAnnotation>) artifact;
                onKapsuleAnnotationsSuccess(annotationsList);
                break;
            }
            case ArtifactQuiz: {
                // Set before delegating so the flag is true even if the success handler returns
                // early for a missing activity.
                gotQuizResponse = true;
                List<KapsuleQuiz> kapsuleQuizList = (List<KapsuleQuiz>) artifact;
                onKapsuleQuizSuccess((kapsuleQuizList));
                break;
            }
            default:
                break;
        }
    }

    public void onKapsuleAnnotationsSuccess(List<KapsuleAnnotation> annotations) {
        listener.onKapsuleAnnotationsSuccess(annotations);
    }

    public void onKapsuleAnnotationsError(String error) {
    }

    public void onKapsulePollsError(String error) {
        Log.e(TAG, "onKapsulePollsError: msg:" + error);
    }

    public void onKapsuleQuizError(String error) {
        Log.e(TAG, "onKapsuleQuizError: msg:" + error);
    }

    /**
     * Flattens each quiz's MCQs into mKapPollsList and rebuilds the poll helper over them. For
     * example, two quizzes with three and two MCQs give five polls. An empty list still creates a
     * helper, which the quiz failure path relies on.
     */
    public void onKapsuleQuizSuccess(List<KapsuleQuiz> kapsuleQuizList) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        Log.v(TAG, "onKapsuleQuizSuccess#called");
        this.mKapQuizList = kapsuleQuizList;
        mKapPollsList = new ArrayList<>();
        for (int i = 0; i < kapsuleQuizList.size(); i++) {
            KapsuleQuiz quiz = kapsuleQuizList.get(i);
            mKapPollsList.addAll(quiz.getMcqs());
        }
        mKapsuleViewPollHelper = new KapsuleViewPollHelper(kapsuleViewFragment, kvSession, mKapPollsList, mKapQuizList);
        listener.onKapsuleQuizSuccess(kapsuleQuizList);
    }

    /**
     * Shows polls and pauses playback. RANDOM uses the given list and ignores a null or empty one.
     * END and START replace it with the matching polls from mKapPollsList; if there are none, the
     * fragment's end or start handling runs instead and nothing is shown.
     */
    public void onPollAppreared(List<KapsuleMCQ> pollList, KapsuleMCQ.AppearAt appearsAt) {
        if ((pollList == null || pollList.size() == 0) && appearsAt == KapsuleMCQ.AppearAt.RANDOM) {
            Log.v(TAG, "onPollAppreared# null poll received");
            return;
        }
        if (appearsAt == KapsuleMCQ.AppearAt.END) {
            pollList = new ArrayList<>();
            for (KapsuleMCQ mcq : mKapPollsList) {
                if (mcq.getAppearsAt() == KapsuleMCQ.AppearAt.END) {
                    pollList.add(mcq);
                }
            }
            if (pollList.size() == 0) {
                kapsuleViewFragment.onKapsuleEnd();
                return;
            }
        } else if (appearsAt == KapsuleMCQ.AppearAt.START) {
            pollList = new ArrayList<>();
            for (KapsuleMCQ mcq : mKapPollsList) {
                if (mcq.getAppearsAt() == KapsuleMCQ.AppearAt.START) {
                    pollList.add(mcq);
                }
            }
            if (pollList.size() == 0) {
                kapsuleViewFragment.onkapsuleStart();
                return;
            }
            // Only reached when at least one START poll exists.
            isStartQuizPresent = true;
        }
        Log.v(TAG, "onPollAppeared: time: " + pollList.get(0).getRel_offset());
        // Playback pauses immediately, while showing the polls is posted to run after the current
        // message on this thread's looper.
        kvSession.toggleUserInitiatedPause(true);
        final List<KapsuleMCQ> polls = pollList;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mKapsuleViewPollHelper.showPollForKapsuleView(polls);
            }
        });
    }

    /**
     * Safe to call before any quiz has loaded, since it returns when no poll helper exists.
     */
    public void hideQuizView() {
        if (mKapsuleViewPollHelper == null) {
            return;
        }
        mKapsuleViewPollHelper.hideQuizView();
    }

    /**
     * Marks the transcript as answered so the tab shows its empty message, and redraws only if the
     * transcript tab is the one selected.
     */
    public void onKapsuleTranscriptError(String error) {
        Log.e(TAG, "onKapsuleTranscriptError: msg:" + error);
        isTranscriptResponseReceived = true;
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTranscriptImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mTranscriptImageButton);
                }
            }
        });
    }

    public void onKapsuleTranscriptLanguageSuccess(ArrayList<KapsuleTranscriptLanguageList> kapsuleTranscriptLanguageLists) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        listener.onKapsuleTranscriptLanguageSuccess(kapsuleTranscriptLanguageLists);

    }

    /**
     * Playback reached a bookmark: both the list and strip adapters record the index for
     * highlighting, the index is kept for later tab opens, and the list scrolls to it on the UI
     * thread.
     */
    public void onKapsuleBookmarkAppeared(KapsuleBookmark bookmark, final int mPreviousBookmarkListIndex) {
        mKapArtBookmarksAdapter.setPreviousIndex(mPreviousBookmarkListIndex);
        mKapsuleVismarksAdapter.setPreviousIndex(mPreviousBookmarkListIndex);
        this.mPreviousBookmarkListIndex = mPreviousBookmarkListIndex;
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapArtBookmarksAdapter.notifyDataSetChanged();
                mKapsuleVismarksAdapter.notifyDataSetChanged();
                mLinearLayoutManager.scrollToPosition(mPreviousBookmarkListIndex);
            }
        });

    }

    /**
     * Besides the error dialog, a failed fetch still counts as a response, so the bookmarks tab
     * shows "no bookmarks" rather than loading forever.
     */
    public void onKapsuleBookmarksError(String error) {
        Log.v(TAG, "onKapsuleBookmarksError: " + error);
        isBookmarkResponseReceived = true;
        onArtifactFetchError(kapsuleViewFragment.getActivity().getString(R.string.kapsule_bookmarks_fetch_error_message));
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBookmarksImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mBookmarksImageButton);
                }
            }
        });
    }

    /**
     * Builds the list, strip and pager adapters over one shared list and marks bookmarks received.
     * The strip and pager adapters are attached on the UI thread, where the strip is also shown if
     * it was requested in landscape.
     */
    public void onKapsuleBookmarksSuccess(List<KapsuleBookmark> kapsuleBookmarkList) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        Log.v(TAG, "onKapsuleBookmarksSuccess: " + kapsuleBookmarkList);
        this.mKapBookmarkList = kapsuleBookmarkList;
        KapsuleBookmarksAdapter adapter = new KapsuleBookmarksAdapter(kapsuleViewFragment.getActivity(), config, kvSession.getKapsule(), kvSession, kapsuleBookmarkList, this);
        mKapArtBookmarksAdapter = adapter;
        mKapsuleVismarksAdapter = new KapsuleVismarksAdapter(kapsuleViewFragment.getActivity(), kvSession.getKapsule(), kvSession, kapsuleBookmarkList, this);
        mVismarksPagerAdapter = new VismarksPagerAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), kvSession, mKapBookmarkList, kvSession.getKapsule(), this);
        isBookmarkResponseReceived = true;
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton selectedButton = mBookmarksImageButton;
                View mCurrentArtView = mArtifactSegmentedHelper.getSelectedArtifactView();
                mKapsuleVismarksList.setAdapter(mKapsuleVismarksAdapter);
                mVismarkFullScreenPager.setAdapter(mVismarksPagerAdapter);
                if (mMakeVismarksBarVisible && kapsuleViewFragment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    mKapsuleVismarkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        listener.onKapsuleBookmarksSuccess(kapsuleBookmarkList);
    }

    /**
     * Clears the paging guard as well, so a failed next-page fetch can be retried on the next
     * scroll.
     */
    public void onKapsuleCommentsError(final String error) {
        Log.v(TAG, "onKapsuleCommentsError# " + error);
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        isCommentsResponseReceived = true;
        isLoadingMoreComments = false;
        onArtifactFetchError(kapsuleViewFragment.getActivity().getString(R.string.kapsule_comments_fetch_error_message));
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCommentsImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mCommentsImageButton);
                }
            }
        });
    }

    /**
     * Handles both the first page and later pages of comments. Each reply list is reversed in
     * place first, and the page offset then moves forward by at most 15.
     */
    public void onKapsuleCommentsSuccess(KapsuleCommentsList kapsuleCommentsList) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        // Reverses each non-empty reply list of this page in place; comments without a reply
        // wrapper or list are skipped.
        for (int i = 0; i < kapsuleCommentsList.getList().size(); i++) {
            if (kapsuleCommentsList.getList().get(i).getKapsuleReplyCommentsList() != null) {
                if (kapsuleCommentsList.getList().get(i).getKapsuleReplyCommentsList().getList() != null) {
                    if (kapsuleCommentsList.getList().get(i).getKapsuleReplyCommentsList().getList().size() > 0) {
                        Collections.reverse(kapsuleCommentsList.getList().get(i).getKapsuleReplyCommentsList().getList());
                    }
                }
            }
        }

        // Only the first page (offset 0) creates the adapter and sets the received flag; later
        // pages are appended to the list that adapter already holds.
        if (fisrtComment == 0L) {
            isCommentsResponseReceived = true;
            this.mKapComments = kapsuleCommentsList;
            kapsuleCommentList = mKapComments.getList();
            mKapsuleCommentsAdapter = new KapsuleCommentsAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), kapsuleCommentList, this, kvSession, false, config.getUser().getDisplayname(), this, kapsuleViewFragment.getVideoDuration());
        } else {
            kapsuleCommentList.addAll(kapsuleCommentsList.getList());

        }
        // Offset moves by 15 but never past the total. With a total of 40 it goes 0, 15, 30, then
        // 40 instead of 45, and loadMore stops. A total of 0 leaves it at 0.
        if (fisrtComment + 15L < kapsuleCommentsList.getTotalcount()) {
            fisrtComment = fisrtComment + 15L;
        } else {
            fisrtComment = kapsuleCommentsList.getTotalcount();
        }
        Log.v(TAG, "onKapsuleCommentsSuccess# " + kapsuleCommentsList);
        commentCount = kapsuleCommentsList.getTotalcount();
        isLoadingMoreComments = false;
        // The refresh runs on the UI thread, and the tab is redrawn only when comments are
        // selected so other tabs keep their content.
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapsuleCommentsAdapter.notifyDataSetChanged();
                if (mCommentsImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mCommentsImageButton);
                }
            }
        });
        listener.onKapsuleCommentsSuccess(kapsuleCommentsList);
    }


    /**
     * Playback reached a transcript line: records the index for the adapter's highlight and for
     * the next tab open, then refreshes on the UI thread without scrolling.
     */
    public void onTranscriptAppeared(KapsuleTranscript t, final int index) {
        mKapArtTranscriptAdapter.setPreviousIndex(index);
        mPreviousTranscriptListIndex = index;
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapArtTranscriptAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the transcript lines and builds their adapter, and redraws only if the transcript tab
     * is selected.
     */
    public void onKapsuleTranscriptSuccess(KapsuleTranscriptList list) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        isTranscriptResponseReceived = true;
        this.mKapsuleTranScriptList = list.getList();
        mKapArtTranscriptAdapter = new KapsuleTranscriptAdapter(kapsuleViewFragment.getActivity(), this, mKapsuleTranScriptList, kvSession);
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTranscriptImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mTranscriptImageButton);
                }
            }
        });
        listener.onKapsuleTranscriptSuccess(list);
    }

    public void onKapsuleHeatMapSuccess(ArrayList<HeatMapPoint> heatMapPoints) {
    }

    public void onKapsuleHeatMapError(String error) {
        Log.e(TAG, "onKapsuleHeatMapError: " + error);
    }

    public void setKapCommentsList(KapsuleCommentsList kapsuleComments) {
        mKapComments = kapsuleComments;
    }

    /**
     * Returns the list of whatever wrapper was last stored; this throws if no comments have been
     * loaded or reset has cleared them.
     */
    public List<KapsuleComment> getKapCommentsList() {
        return mKapComments.getList();
    }

    public List<KapsuleMCQ> getKapPollsList() {
        return mKapPollsList;
    }

    public List<KapsuleQuestion> getKapsuleQuestionList() {
        return mKapQuestionList;
    }


    public List<KapsuleTranscript> getKapsuleTranScriptList() {
        return mKapsuleTranScriptList;
    }


    /**
     * Returns an empty map until a quiz response has built the poll helper.
     */
    public Map<Long, KapsuleQuiz> getKapsuleQuizMap() {
        if (mKapsuleViewPollHelper == null) {
            return new HashMap<Long, KapsuleQuiz>();
        }
        return mKapsuleViewPollHelper.getmKapQuizMap();
    }

    public SearchInKapsuleHelper getKapsuleSearchHelper() {
        return mKapsuleSearchHelper;
    }

    /**
     * The four tab buttons switch tabs. Any other view with this listener is a share button whose
     * tag carries the bookmark or search result to share.
     */
    @Override
    public void onClick(View view) {
        if (view == mBookmarksImageButton) {
            showArtifactView(mBookmarksImageButton);
        } else if (view == mCommentsImageButton) {
            showArtifactView(mCommentsImageButton);
        } else if (view == mTranscriptImageButton) {
            showArtifactView(mTranscriptImageButton);
        } else if (view == mSearchInKapImageButton) {
            showArtifactView(mSearchInKapImageButton);
        } else {
            // Bookmark share link is the bookmark URL plus its offset divided by 1000 with integer
            // truncation, so an offset of 125999 appends "/125".
            if (view.getTag() instanceof KapsuleBookmark) {
                shareKapsuleMessage(((KapsuleBookmark) view.getTag()).getUrl() + "/" +
                        ((KapsuleBookmark) view.getTag()).getRel_offset() / 1000L);
            } else if (view.getTag() instanceof SearchInKapsuleObject) {
                // Search-result share link is built from the base URL, kapsule id and artifact id.
                // For example, an offset of 65000 ends the URL with "/t/share/65".
                String shareUrl = kvSession.getConfigForCurrentKapsulePlay().getKPointBaseUrl() + "/kapsule/" + kvSession.getKapsule().getKapsule_id() + "/a/" + ((SearchInKapsuleObject) view.getTag()).getId() + "/t/share/" + (((SearchInKapsuleObject) view.getTag()).getRel_offset() / 1000);
                shareKapsuleMessage(shareUrl);
            } else {
                switch (view.getId()) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Closing search falls back to the bookmarks tab before hiding the search button, so the
     * hidden tab is never left selected.
     */
    public void removeSearchInKapsuleComponents() {
        showArtifactView(mBookmarksImageButton);
        mArtifactSegmentedHelper.hideSegmentedView(mSearchInKapImageButton);
    }

    public void selectSearchView() {
        mArtifactSegmentedHelper.showSegmentedView(mSearchInKapImageButton);
        showArtifactView(mSearchInKapImageButton);
    }

    /**
     * Re-selects the first tab still visible in the segmented helper, redrawing its list after a
     * resume.
     */
    public void renderKapViewResume() {
        View firstVisibleArtifactView = mArtifactSegmentedHelper.getFirstVisibleArtifactView();
        if (firstVisibleArtifactView != null && firstVisibleArtifactView instanceof ImageButton) {
            showArtifactView((ImageButton) firstVisibleArtifactView);
        }
    }

    /**
     * Creates the search adapter over the current result list and attaches it directly, bypassing
     * the received-flag checks in showListView.
     */
    public void renderSearchInKapsuleUIComponents() {
        kapSearchAdapter = new KapsuleSearchAdapter(kapsuleViewFragment.getActivity(), kvSession.getKapsule(), mSearchInKapObjectList, this, kvSession.getConfigForCurrentKapsulePlay());
        mKapArtifactsListView.setAdapter(kapSearchAdapter);
    }

    public boolean isCurrentArtifactViewTranscript() {
        return mArtifactSegmentedHelper.getSelectedArtifactView() == mTranscriptImageButton;
    }

    /**
     * Only toggles the RecyclerView's enabled state.
     */
    public void disableArtifacts() {
        mKapArtifactsListView.setEnabled(false);
    }

    public void enableArtifacts() {
        mKapArtifactsListView.setEnabled(true);
    }

    /**
     * Puts one artifact type into the shared list area. Without a response yet it shows the
     * loading text; with an empty result it shows that type's empty text; otherwise it attaches
     * the adapter. isCurrentArtifactChange with a scrollToIndex above -1 scrolls to that item, and
     * -1 means no scroll.
     */
    private void showListView(IKapsuleArtifactsManager.KapsuleArtifactType artifactType, boolean isCurrentArtifactChange, int scrollToIndex) {
        switch (artifactType) {
            case ArtifactBookmark:
                // The bookmark, transcript and search cases hide the comment bar, which is shown
                // only for comments.
                if (isBookmarkResponseReceived) {
                    kpoint_kap_artifacts_layout.setPadding(2, 2, 2, 2);
                    kPointLive_postComment.setVisibility(View.GONE);
                    parentComment.setVisibility(View.GONE);
                    if (mKapBookmarkList != null && mKapBookmarkList.size() > 0) {
                        mKapArtifactsListView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        mKapArtifactsListView.setAdapter(mKapArtBookmarksAdapter);
                        if (isCurrentArtifactChange && scrollToIndex > -1) {
                            mLinearLayoutManager.scrollToPosition(scrollToIndex);
                        }
                    } else {
                        setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.no_bookmarks_found));
                    }
                } else {
                    setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.loading_text));
                }
                break;
            case ArtifactComment:

                if (isCommentsResponseReceived) {
                    // The comment tab restores the layout rules and title that search or reply
                    // views may have changed, and brings the list and bar to the front.
                    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    scrollParams.addRule(RelativeLayout.BELOW, R.id.kapsuleTitleLayout);
                    scrollParams.addRule(RelativeLayout.ABOVE, R.id.kPointLive_commentPost);
                    kpoint_kap_artifacts_layout.setLayoutParams(scrollParams);
                    kapsuleTitleLayout.setVisibility(View.VISIBLE);
                    kpoint_kap_artifacts_layout.setPadding(2, 2, 2, 2);
                    kpoint_kap_artifacts_layout.bringToFront();
                    parentComment.setVisibility(View.GONE);
                    if (!isoffline) {
                        kPointLive_postComment.setVisibility(View.VISIBLE);
                    }
                    kPointLive_postComment.bringToFront();

                    if (mKapComments != null && mKapComments.getList().size() > 0) {
                        mKapArtifactsListView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        mKapArtifactsListView.setAdapter(mKapsuleCommentsAdapter);
                        // showListView runs on every tab switch, so the old scroll listener is
                        // removed first; otherwise each visit would add another and trigger
                        // several loadMore calls.
                        if (mCommentsScrollListener != null) {
                            mKapArtifactsListView.removeOnScrollListener(mCommentsScrollListener);
                        }
                        mCommentsScrollListener = new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                            }

                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                                Log.i("TRACER", layoutManager.findLastCompletelyVisibleItemPosition() + "   " + layoutManager.findLastVisibleItemPosition() + "   " + kapsuleCommentList.size());
                                // load the next page once the last comment is fully visible
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == kapsuleCommentList.size() - 1) {
                                    loadMore("comment");
                                }
                            }

                        };
                        mKapArtifactsListView.addOnScrollListener(mCommentsScrollListener);


                    } else {
                        setEmptyView("Be the first one to comment!");
                    }
                } else {
                    setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.loading_text));
                }
                break;
            // The transcript tab uses smooth scrolling to the current line, while bookmarks jump
            // with scrollToPosition.
            case ArtifactTranscript:
                kPointLive_postComment.setVisibility(View.GONE);
                parentComment.setVisibility(View.GONE);
                if (isTranscriptResponseReceived) {
                    kpoint_kap_artifacts_layout.setPadding(2, 2, 2, 2);
                    if (mKapsuleTranScriptList != null && mKapsuleTranScriptList.size() > 0) {
                        mKapArtifactsListView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        mKapArtifactsListView.setAdapter(mKapArtTranscriptAdapter);
                        if (isCurrentArtifactChange && scrollToIndex > -1) {
                            mKapArtifactsListView.smoothScrollToPosition(scrollToIndex);
                        }
                    } else {
                        setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.no_transcripts_found));
                    }
                } else {
                    setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.loading_text));
                }
                break;
            // Search hides the header and comment bar, turns the panel black and asks the fragment
            // to move it with moveArtifactHelperToTopOrBottom(1). If there are no results it moves
            // back with (0) and shows the empty message.
            case ArtifactUnknown:
                kPointLive_postComment.setVisibility(View.GONE);
                parentComment.setVisibility(View.GONE);
                kapsuleTitleLayout.setVisibility(View.GONE);
                kpoint_kap_artifacts_layout.setBackgroundColor(Color.BLACK);
                listener.moveArtifactHelperToTopOrBottom(1);
                if (isSearchInKapResponseReceived) {
                    if (mSearchInKapObjectList != null && mSearchInKapObjectList.size() > 0) {
                        mKapArtifactsListView.setVisibility(View.VISIBLE);
                        emptyTextView.setVisibility(View.GONE);
                        mKapArtifactsListView.setAdapter(kapSearchAdapter);
                    } else {
                        listener.moveArtifactHelperToTopOrBottom(0);
                        setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.no_search_results_found));
                    }
                } else {
                    setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.loading_text));
                }
                break;
            // The reply view uses its own RecyclerView and layout and always hides the comment
            // bar; the empty text depends on the top-level comment list, not the replies.
            case ArtifactReplyComment:
                emptyTextView.setVisibility(View.GONE);
                replyCommentsRecyclerView.setAdapter(mKapsuleReplyCommentsAdapter);
                replyCommentsRecyclerView.setAdapter(mKapsuleReplyCommentsAdapter);
                replyCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(kapsuleViewFragment.getActivity()));
                replyCommentLayout.setVisibility(View.VISIBLE);
                kPointLive_postComment.setVisibility(View.GONE);

                if (mKapComments != null && mKapComments.getList().size() > 0) {
                } else {
                    setEmptyView("Be the first one to comment!");
                }

                break;
        }

    }

    public void showHighlight() {
        showArtifactView(mBookmarksImageButton);
    }

    public void showComment() {
        showArtifactView(mCommentsImageButton);
    }

    /**
     * Selects the tab in the segmented helper and then draws it. Only bookmarks and transcript
     * pass their remembered playback index for scrolling.
     */
    private void showArtifactView(ImageButton artifactViewButton) {
        mArtifactSegmentedHelper.selectArtifactView(artifactViewButton);
        if (artifactViewButton == mBookmarksImageButton) {
            showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark, true, mPreviousBookmarkListIndex);
        } else if (artifactViewButton == mCommentsImageButton) {
            showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactComment, false, -1);
        } else if (artifactViewButton == mTranscriptImageButton) {
            showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript, true, mPreviousTranscriptListIndex);
        } else if (artifactViewButton == mSearchInKapImageButton) {
            showListView(IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown, false, -1);
        }
    }

    /**
     * Any view from the segmented helper other than the four tab buttons, including null, is
     * ignored.
     */
    public void showNextArtifact() {
        View view = mArtifactSegmentedHelper.getNextArtifactView();
        if (view == mBookmarksImageButton) {
            showArtifactView(mBookmarksImageButton);
        } else if (view == mCommentsImageButton) {
            showArtifactView(mCommentsImageButton);
        } else if (view == mTranscriptImageButton) {
            showArtifactView(mTranscriptImageButton);
        } else if (view == mSearchInKapImageButton) {
            showArtifactView(mSearchInKapImageButton);
        }
    }

    public void showPreviousArtifact() {
        View view = mArtifactSegmentedHelper.getPreviousArtifactView();
        if (view == mBookmarksImageButton) {
            showArtifactView(mBookmarksImageButton);
        } else if (view == mCommentsImageButton) {
            showArtifactView(mCommentsImageButton);
        } else if (view == mTranscriptImageButton) {
            showArtifactView(mTranscriptImageButton);
        } else if (view == mSearchInKapImageButton) {
            showArtifactView(mSearchInKapImageButton);
        } else if (view == mSearchInKapImageButton) {
            showArtifactView(mSearchInKapImageButton);
        }
    }

    /**
     * Does nothing once resetViews has nulled the list view, so late callbacks cannot show text in
     * a torn-down panel.
     */
    private void setEmptyView(String text) {
        if (emptyTextView != null && mKapArtifactsListView != null) {
            mKapArtifactsListView.setVisibility(View.GONE);
            emptyTextView.setText(text);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sharing pauses playback first; nothing here resumes it.
     */
    private void shareKapsuleMessage(String url) {
        Log.i(TAG, "shareKapsuleMessage: shareUrl:" + url);
        kvSession.toggleUserInitiatedPause(true);
        BaseKLibUtil.shareKapsule(kvSession.getKapsule(), url, null, kvSession.getConfigForCurrentKapsulePlay(), false);
    }

    @Override
    public void onFetchArtifactFailure(String error, IKapsuleArtifactsManager.KapsuleArtifactType artifactType) {
        switch (artifactType) {
            case ArtifactBookmark:
                onKapsuleBookmarksError(error);
                break;
            case ArtifactTranscript:
                onKapsuleTranscriptError(error);
                break;
            case ArtifactComment:
                onKapsuleCommentsError(error);
                break;
            case ArtifactHeatMap:
                onKapsuleHeatMapError(error);
                break;
            case ArtifactAnnotation:
                onKapsuleAnnotationsError(error);
                break;
            case ArtifactPoll:
                onKapsulePollsError(error);
                break;
            // A quiz failure also runs the success path with an empty list, so a poll helper
            // exists and the listener is told the quiz stage finished.
            case ArtifactQuiz:
                onKapsuleQuizError(error);
                onKapsuleQuizSuccess(new ArrayList<KapsuleQuiz>());
                gotQuizResponse = true;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the list view's children and drops the reference; any exception from the clear is
     * swallowed so teardown continues.
     */
    public void resetViews() {
        try {
            if (mKapArtifactsListView != null)
                mKapArtifactsListView.removeAllViewsInLayout();
        } catch (Exception e) {

        }
        mKapArtifactsListView = null;
    }

    public boolean isStartQuizPresent() { return isStartQuizPresent; }

    /**
     * Shows a dialog titled with the app name and a single OK button that just dismisses it; it
     * does nothing without an attached activity.
     */
    private void onArtifactFetchError(String error) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(kapsuleViewFragment.getActivity());
        builder.setTitle(kapsuleViewFragment.getActivity().getString(R.string.app_name));
        builder.setMessage(error);
        builder.setPositiveButton(kapsuleViewFragment.getActivity().getString(android.R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A new search helper is created when none exists or the fragment has flagged
     * re-initialisation, and the flag is cleared first. Otherwise the existing helper gets fresh
     * params, and newText is not passed on.
     */
    public void OnSearchOptionItemSelected(String newText, SearchView searchImageView, final KapsuleViewFragment kapsuleViewFragment) {
        Map<String, Object> params = new ConcurrentHashMap<String, Object>();
        params.put("KAPSULE_TILE_KEY", kvSession.getKapsule());
        params.put("KAPSULE_PLAYBACK_PROXY", kvSession.getKapPlaybackInfo());
        if (mKapsuleSearchHelper == null || kapsuleViewFragment.isInitializeSearchInKap()) {
            kapsuleViewFragment.setInitializeSearchInKap(false);
            initKapsuleSearchHelper(newText, searchImageView, kapsuleViewFragment);
        } else {
            mKapsuleSearchHelper.setParams(params);
        }
    }

    /**
     * Marks the search as answered even for an empty list, so the search tab shows its no-results
     * message.
     */
    public void setSearchInKapObjectList(List<SearchInKapsuleObject> results) {
        mSearchInKapObjectList = results;
        isSearchInKapResponseReceived = true;
    }

    public List<SearchInKapsuleObject> getSearchInKapList() {
        return mSearchInKapObjectList;
    }

    /**
     * Binds the vismark strip, the full-screen pager and their next, previous and close buttons,
     * and makes this class the pager's page-change listener through the indicator.
     */
    public void initHighlightViews(int orientation) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        mKapsuleVismarkLayout = (LinearLayout) view.findViewById(R.id.kapsule_view_vismarks);
        mKapsuleVismarksList = (RecyclerView) view.findViewById(R.id.kapsule_view_vismarks_list);
        mKapsuleVismarksList.setLayoutManager(new LinearLayoutManager(kapsuleViewFragment.getActivity()));
        mVismarkFullScreenPageIndicator = (LinePageIndicator) view.findViewById(R.id.indicator);
        mCloseFullScreenViewButton = (ImageButton) view.findViewById(R.id.kpoint_close_pager_button);
        mShowNextVismarkButton = (ImageButton) view.findViewById(R.id.vismark_bar_right);
        mShowNextVismarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currItem = mVismarkFullScreenPager.getCurrentItem();
                int next = currItem + 1;
                // Next and previous stay within the adapter's range. With 5 vismarks and the pager
                // on item 4, next would be 5, which is not below 5, so nothing happens; from item
                // 0, previous is ignored.
                if (next < mKapsuleVismarksAdapter.getItemCount()) {
                    showVismarksPagerView(next);
                }
            }
        });
        mShowPreviousVismarkButton = (ImageButton) view.findViewById(R.id.vismark_bar_left);
        mShowPreviousVismarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currItem = mVismarkFullScreenPager.getCurrentItem();
                int prev = currItem - 1;
                if (prev >= 0) {
                    showVismarksPagerView(prev);
                }
            }
        });
        // The close button folds the pager for 500 ms, then hides it, resumes playback, clears the
        // strip's page highlight and scrolls the strip back to the playback index.
        mCloseFullScreenViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoldAnimation scaleInAnim = new FoldAnimation(mVismarkFullScreenLayout);
                scaleInAnim.setDuration(500).animate();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVismarkFullScreenLayout.setVisibility(View.GONE);
                        kvSession.toggleUserInitiatedPause(false);
                        isVismarkPagerVisible = false;
                        mKapsuleVismarksAdapter.setPageIndex(-1);
                        mKapsuleVismarksAdapter.notifyDataSetChanged();
                        mKapsuleVismarksList.smoothScrollToPosition(mKapsuleVismarksAdapter.getPreviousIndex());
                    }
                }, 500);
            }
        });
        mVismarkFullScreenLayout = (RelativeLayout) view.findViewById(R.id.kpoint_kap_pager_layout);
        mVismarkFullScreenPager = (ViewPager) view.findViewById(R.id.pager);
        // The indicator is attached to the pager before the pager has an adapter;
        // onKapsuleBookmarksSuccess sets that adapter later.
        mVismarkFullScreenPageIndicator.setViewPager(mVismarkFullScreenPager);
        mVismarkFullScreenPageIndicator.setOnPageChangeListener(this);
    }

    /**
     * With animate true the pager folds for 500 ms before closing, to match the animation's
     * duration; false closes it at once.
     */
    public void closePagerView(Boolean animate) {
        if (animate) {
            FoldAnimation foldAnim = new FoldAnimation(mVismarkFullScreenLayout);
            foldAnim.setDuration(500).animate();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closePagerView();
                }
            }, 500);
        } else {
            closePagerView();
        }
    }

    /**
     * Closes the pager and resumes playback, clears the strip highlight and scrolls the strip back
     * to the last playback-reached bookmark.
     */
    private void closePagerView() {
        mVismarkFullScreenLayout.setVisibility(View.GONE);
        kvSession.toggleUserInitiatedPause(false);
        isVismarkPagerVisible = false;
        mKapsuleVismarksAdapter.setPageIndex(-1);
        mKapsuleVismarksAdapter.notifyDataSetChanged();
        mKapsuleVismarksList.smoothScrollToPosition(mKapsuleVismarksAdapter.getPreviousIndex());
    }

    public void resizeVismarksBarParams(int width, int height) {
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width,
                height);
        mKapsuleVismarkLayout.setLayoutParams(rlParams);
    }

    public boolean isMakeVismarksVisible() {
        return mMakeVismarksBarVisible;
    }

    /**
     * Shows a toast and returns when there are no vismarks. In landscape with the strip off it
     * turns the strip on; every other case turns it off. The fragment is told the new state either
     * way.
     */
    public void toggleVismarksBar(int orientation) {
        if (mKapsuleVismarksAdapter == null || mKapsuleVismarksAdapter.getItemCount() == 0) {

            Toast.makeText(kapsuleViewFragment.getActivity(), "There are no vismarks in this video", Toast.LENGTH_LONG).show();

            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !mMakeVismarksBarVisible) {
            mMakeVismarksBarVisible = true;
            enableDisableVismarksBar(orientation);
            kapsuleViewFragment.isVismarksMadeVisible(mMakeVismarksBarVisible);
        } else {
            mMakeVismarksBarVisible = false;
            enableDisableVismarksBar(orientation);
            kapsuleViewFragment.isVismarksMadeVisible(mMakeVismarksBarVisible);
        }
    }


    /**
     * Applies the strip state to the current orientation. It does nothing until both the strip
     * layout and its adapter exist.
     */
    public void enableDisableVismarksBar(int orientation) {
        if (mKapsuleVismarkLayout == null || mKapsuleVismarksAdapter == null) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && mMakeVismarksBarVisible) {
            mKapsuleVismarksAdapter.notifyDataSetChanged();
            mKapsuleVismarkLayout.setVisibility(View.VISIBLE);
            kapsuleViewFragment.isVismarksMadeVisible(mMakeVismarksBarVisible);
            // Reopens a pager that was open before the strip was hidden, and asks the fragment for
            // its floating-view change.
            if (isVismarkPagerVisible) {
                mVismarkFullScreenLayout.setVisibility(View.VISIBLE);
                kapsuleViewFragment.changeFloatingViewVisibility(true);
            }
        } else {
            // Portrait or strip off: the pager layout is hidden but isVismarkPagerVisible is left
            // set, so it returns in landscape, and the artifact list is brought back to the front.
            if (mKapsuleVismarkLayout.getVisibility() == View.VISIBLE) {
                mKapsuleVismarkLayout.setVisibility(View.GONE);
            }

            if (isVismarkPagerVisible) {
                kapsuleViewFragment.changeFloatingViewVisibility(false);
            }
            mVismarkFullScreenLayout.setVisibility(View.GONE);
            mKapArtifactsListView.bringToFront();
            mKapArtifactsListView.setVisibility(View.VISIBLE);
            kapsuleViewFragment.isVismarksMadeVisible(mMakeVismarksBarVisible);
        }
    }

    /**
     * Opens or moves the full-screen pager to selectedIndex. The scale-in animation runs only when
     * the pager was not already showing, the strip highlights and scrolls to the same index, and
     * playback pauses.
     */
    private void showVismarksPagerView(int selectedIndex) {
        kapsuleViewFragment.changeFloatingViewVisibility(true);
        if (mVismarkFullScreenLayout.getVisibility() != View.VISIBLE) {
            ScaleInFromLeftAnimation scaleInAnim = new ScaleInFromLeftAnimation(mVismarkFullScreenLayout);
            scaleInAnim.setDuration(700).animate();
        }
        mVismarkFullScreenPager.setCurrentItem(selectedIndex, true);
        mKapsuleVismarksAdapter.setPageIndex(selectedIndex);
        mKapsuleVismarksAdapter.notifyDataSetChanged();
        mKapsuleVismarksList.smoothScrollToPosition(selectedIndex);
        mCloseFullScreenViewButton.bringToFront();
        isVismarkPagerVisible = true;
        kvSession.toggleUserInitiatedPause(true);
    }

    @Override
    public void onShowPagerView(int position) {
        showVismarksPagerView(position);
    }


    @Override
    public void onAddArtifactSuccess(Object artifact, IKapsuleArtifactsManager.KapsuleArtifactType artifactType, int position) {
        switch (artifactType) {
            case ArtifactBookmark: {
                KapsuleBookmark kBookmark = (KapsuleBookmark) artifact;
                onAddBookmarkSuccess(kBookmark);
                break;
            }
            case ArtifactComment: {
                KapsuleComment kapsuleComment = (KapsuleComment) artifact;
                onPostCommentSuccess(kapsuleComment);
                break;
            }
            case ArtifactReplyComment: {
                KapsuleComment kapsuleComment = (KapsuleComment) artifact;
                onPostReplyCommentSuccess(kapsuleComment, position);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onAddArtifactFailure(String error, IKapsuleArtifactsManager.KapsuleArtifactType artifactType) {
        switch (artifactType) {
            case ArtifactBookmark:
                onAddBookmarkFail(error);
                break;
            case ArtifactComment:
                onPostCommentFail(error);
                break;
            case ArtifactQuestion:
                onAskQuestionFail(error);
                break;
            case ArtifactReplyComment:
                onPostReplyCommentFail(error);
                break;
            default:
                break;
        }
    }


    /**
     * Pauses playback and asks for highlight text. Add resumes playback, then sends non-blank text
     * at startTime, or shows the failure toast for blank text; cancel only resumes.
     */
    public void addBookmark(long startTime) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        kvSession.toggleUserInitiatedPause(true);

        Typeface typeface = TypefaceManager.getInstance(kapsuleViewFragment.getActivity().getAssets()).getRobotoLight();
        LayoutInflater factory = LayoutInflater.from(kapsuleViewFragment.getActivity());
        final View highlightView = factory.inflate(R.layout.kpoint_kv_add_bookmark_view, null);
        final EditText bookmarkEditText = (EditText) highlightView.findViewById(R.id.kpoint_kvf_add_bookmark_edittext);
        bookmarkEditText.setTypeface(typeface);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(kapsuleViewFragment.getActivity());
        alertDialogBuilder.setIcon(R.drawable.kpoint_logo);
        alertDialogBuilder.setTitle(R.string.add_highlight);

        alertDialogBuilder.setView(highlightView);
        alertDialogBuilder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kvSession.toggleUserInitiatedPause(false);
                Log.i(TAG, "addBookmark: add bookmark");
                String bookmarkText = bookmarkEditText.getText().toString().trim();
                if (bookmarkText.length() > 0) {
                    // startTime is narrowed to int, so values above 2147483647 would wrap.
                    kvSession.getKapsuleArtifactsManager().addBookmark(bookmarkText, true, (int) startTime);
                } else {
                    onAddBookmarkFail(kapsuleViewFragment.getActivity().getString(R.string.no_highlight_text));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kvSession.toggleUserInitiatedPause(false);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Dialog version of the inline comment bar. Posting resumes playback only when text was
     * entered; blank text shows the failure toast and the pause from opening the dialog stays.
     */
    public void postComment() {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        kvSession.toggleUserInitiatedPause(true);

        Typeface typeface = TypefaceManager.getInstance(kapsuleViewFragment.getActivity().getAssets()).getRobotoLight();
        LayoutInflater factory = LayoutInflater.from(kapsuleViewFragment.getActivity());
        final View highlightView = factory.inflate(R.layout.kpoint_kv_post_comment_view, null);
        final EditText commentEditText = (EditText) highlightView.findViewById(R.id.kpoint_kvf_post_comment_edittext1);
        commentEditText.setTextColor(Color.parseColor("#555555"));
        commentEditText.setTypeface(typeface);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(kapsuleViewFragment.getActivity());
        alertDialogBuilder.setIcon(R.drawable.kpoint_logo);
        alertDialogBuilder.setTitle(R.string.post_comment);

        alertDialogBuilder.setView(highlightView);
        alertDialogBuilder.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i(TAG, "postComment: post comment");
                String commentText = commentEditText.getText().toString().trim();
                if (commentText.length() > 0) {
                    try {
                        kvSession.getKapsuleArtifactsManager().postComment(commentText);
                    } catch (KPointApiException e) {
                        e.printStackTrace();
                    }
                    kvSession.toggleUserInitiatedPause(false);
                } else {
                    onPostCommentFail(kapsuleViewFragment.getActivity().getString(R.string.no_comment_text));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kvSession.toggleUserInitiatedPause(false);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Pauses playback and asks for a question plus a visibility choice; Ask resumes playback and
     * then validates the text.
     */
    public void addQuestion(long startTime) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        kvSession.toggleUserInitiatedPause(true);

        Typeface typeface = TypefaceManager.getInstance(kapsuleViewFragment.getActivity().getAssets()).getRobotoLight();
        LayoutInflater factory = LayoutInflater.from(kapsuleViewFragment.getActivity());
        final View queryView = factory.inflate(R.layout.kpoint_kv_add_question_view, null);
        final EditText questionEditText = (EditText) queryView.findViewById(R.id.kpoint_kvf_add_question_edittext);
        questionEditText.setTypeface(typeface);
        TextView questionVisibilityTextView = (TextView) queryView.findViewById(R.id.kpoint_kvf_add_question_visibility_text);
        questionVisibilityTextView.setTypeface(typeface);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(kapsuleViewFragment.getActivity());
        alertDialogBuilder.setIcon(R.drawable.kpoint_logo);
        alertDialogBuilder.setTitle(R.string.ask_question);

        alertDialogBuilder.setView(queryView);
        alertDialogBuilder.setPositiveButton(R.string.ask, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kvSession.toggleUserInitiatedPause(false);
                Log.i(TAG, "onClick: add question");
                String questionText = questionEditText.getText().toString().trim();
                if (questionText.length() > 0) {
                    Spinner questionVisibilitySpinner = (Spinner) queryView.findViewById(R.id.kpoint_kvf_add_question_visibility_spinner);
                    // Only a spinner value equal to "public", ignoring case, marks the question
                    // public; any other choice sends it as private.
                    String visibility = (String) questionVisibilitySpinner.getSelectedItem();
                    boolean isPublic = visibility.equalsIgnoreCase("public");
                    kvSession.getKapsuleArtifactsManager().askQuestion(questionText, isPublic, (int) startTime);
                } else {
                    onAskQuestionFail(kapsuleViewFragment.getActivity().getString(R.string.no_question_text));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                kvSession.toggleUserInitiatedPause(false);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The failure toasts run on the UI thread, so the artifact manager's callbacks may call them
     * from any thread; each prefixes a type-specific message to the server message.
     */
    public void onAddBookmarkFail(String message) {
        Log.e(TAG, "onAddingBookmarkFailed: bookmark add failed");
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(), kapsuleViewFragment.getActivity().getString(R.string.bookmark_post_error) + " : " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onPostCommentFail(String message) {
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(), kapsuleViewFragment.getActivity().getString(R.string.comment_post_error) + " : " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onPostReplyCommentFail(String message) {
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(), kapsuleViewFragment.getActivity().getString(R.string.reply_comment_post_error) + " : " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onAskQuestionFail(String message) {
        Log.e(TAG, "onAskQuestionFail : " + message);
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(), kapsuleViewFragment.getActivity().getString(R.string.question_post_error) + " : " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds the new bookmark to the shared list, re-sorts it with ArtifactComparator and builds a
     * fresh list adapter. The adapter is swapped in on the UI thread and redrawn if bookmarks are
     * selected.
     */
    public void onAddBookmarkSuccess(KapsuleBookmark kapsuleBookmark) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        if (kapsuleBookmark == null) return;
        Log.v(TAG, "onAddBookmarkSuccess# ");
        if (this.mKapBookmarkList == null) {
            this.mKapBookmarkList = new ArrayList<>();
        }
        this.mKapBookmarkList.add(kapsuleBookmark);
        Collections.sort(this.mKapBookmarkList, new ArtifactComparator());
        final KapsuleBookmarksAdapter adapter = new KapsuleBookmarksAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), config, kvSession.getKapsule(), kvSession, mKapBookmarkList, KapsuleViewArtifactsHelper.this);
        adapter.setIOnKapsuleVismarkClickedListener(this);

        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(), R.string.bookmark_post_success, Toast.LENGTH_LONG).show();
                mKapArtBookmarksAdapter = adapter;
                if (mBookmarksImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mBookmarksImageButton);
                }
                // Next/previous bookmark buttons are enabled once there are at least two
                // bookmarks; nothing here disables them.
                if (KapsuleViewArtifactsHelper.this.mKapBookmarkList.size() > 1)
                    listener.toggleNextPrevBookmarksButtons(true);
            }
        });
        listener.onAddBookmarkSuccess(kapsuleBookmark);
    }

    /**
     * Gives the new comment an empty reply list, so later replies and reply views always find a
     * non-null list. It is then put at the top of the comment list, and the adapter is rebuilt.
     */
    public void onPostCommentSuccess(KapsuleComment kapsuleComment) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        if (kapsuleComment == null) return;
        KapsuleReplyCommentsList kapsuleReplyCommentsList = new KapsuleReplyCommentsList();
        kapsuleReplyCommentsList.setList(new ArrayList<KapsuleComment>());
        kapsuleComment.setKapsuleReplyCommentsList(kapsuleReplyCommentsList);


        Log.v(TAG, "onPostCommentSuccess# ");
        if (this.mKapComments == null) {
            this.mKapComments = new KapsuleCommentsList();
        }
        // Index 0 puts the newest comment first.
        this.mKapComments.getList().add(0, kapsuleComment);
        this.mKapsuleCommentsAdapter = new KapsuleCommentsAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), mKapComments.getList(), KapsuleViewArtifactsHelper.this, kvSession, false, config.getUser().getDisplayname(), this, kapsuleViewFragment.getVideoDuration());

        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(kapsuleViewFragment.getActivity(), R.string.comment_post_success, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (mCommentsImageButton == mArtifactSegmentedHelper.getSelectedArtifactView()) {
                    showArtifactView(mCommentsImageButton);
                }
            }
        });
        listener.onPostCommentSuccess(kapsuleComment);
    }

    /**
     * Adds the reply at the top of the parent comment at index. A comment without a reply wrapper
     * gets a new one holding just this reply with a total count of 1. The main and reply adapters
     * then refresh.
     */
    private void onPostReplyCommentSuccess(KapsuleComment kapsuleComment, int index) {
        if (kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null) {
            return;
        }
        if (kapsuleComment == null) return;

        Log.v(TAG, "onPostReplyCommentSuccess# ");
        if (this.mKapComments == null) {
            this.mKapComments = new KapsuleCommentsList();
        }
        if (this.mKapsuleCommentsAdapter == null) {
            this.mKapsuleCommentsAdapter = new KapsuleCommentsAdapter(kapsuleViewFragment.getActivity().getApplicationContext(), mKapComments.getList(), KapsuleViewArtifactsHelper.this, kvSession, false, config.getUser().getDisplayname(), this, kapsuleViewFragment.getVideoDuration());
        }


        // index must be a valid position in the top-level comment list; an out-of-range value
        // throws IndexOutOfBoundsException.
        if (this.mKapComments.getList().get(index).getKapsuleReplyCommentsList() != null) {
            this.mKapComments.getList().get(index).getKapsuleReplyCommentsList().getList().add(0, kapsuleComment);
        } else {
            KapsuleReplyCommentsList kapsuleReplyCommentsList = new KapsuleReplyCommentsList();
            List<KapsuleComment> kapsuleCommentList = new ArrayList<>();
            kapsuleCommentList.add(kapsuleComment);
            kapsuleReplyCommentsList.setList(kapsuleCommentList);
            kapsuleReplyCommentsList.setTotalcount(1L);
            this.mKapComments.getList().get(index).setKapsuleReplyCommentsList(kapsuleReplyCommentsList);
        }
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapsuleCommentsAdapter.notifyDataSetChanged();
                if (mKapsuleReplyCommentsAdapter != null) {
                    mKapsuleReplyCommentsAdapter.notifyDataSetChanged();
                }
                Toast toast = Toast.makeText(kapsuleViewFragment.getActivity(), R.string.reply_comment_post_success, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });
        // Clearing focus from the comment box also runs its focus listener, which restores the
        // title and uncollapses the comments.
        view.findViewById(R.id.kpoint_kvf_post_comment_edittext).clearFocus();

    }

    public void setmKapBookmarkList(List<KapsuleBookmark> bookmarks) {
        mKapBookmarkList = bookmarks;
    }

    public List<KapsuleBookmark> getmKapBookmarkList() {
        return mKapBookmarkList;
    }

    /**
     * Releases all adapters and helpers (calling their own reset first), drops the artifact lists
     * and the fragment. Afterwards, methods that check for the fragment return early.
     */
    public void reset() {
        if (mKapArtBookmarksAdapter != null) {
            mKapArtBookmarksAdapter.reset();
            mKapArtBookmarksAdapter = null;
        }
        if (mKapsuleCommentsAdapter != null) {
            mKapsuleCommentsAdapter.reset();
            mKapsuleCommentsAdapter = null;
        }

        if (mKapArtTranscriptAdapter != null) {
            mKapArtTranscriptAdapter.reset();
            mKapArtTranscriptAdapter = null;
        }

        if (mKapsuleVismarksAdapter != null) {
            mKapsuleVismarksAdapter.reset();
            mKapsuleVismarksAdapter = null;
        }

        if (mVismarksPagerAdapter != null) {
            mVismarksPagerAdapter.reset();
            mVismarksPagerAdapter = null;
        }

        if (mKapsuleSearchHelper != null) {
            mKapsuleSearchHelper.reset();
            mKapsuleSearchHelper = null;
        }

        if (mKapsuleViewPollHelper != null) {
            mKapsuleViewPollHelper.reset();
            mKapsuleViewPollHelper = null;
        }
        mKapBookmarkList = null;
        mKapComments = null;
        mKapPollsList = null;
        mKapQuestionList = null;
        mSearchInKapObjectList = null;
        mKapsuleTranScriptList = null;

        if (mArtifactSegmentedHelper != null) {
            mArtifactSegmentedHelper.reset();
            mArtifactSegmentedHelper = null;
        }


        kapsuleViewFragment = null;

    }

    /**
     * Moves the adapters and poll helper to a new activity. The bookmarks and comments adapters
     * and the poll helper are used without null checks, so their responses must already have
     * arrived; only the transcript adapter is optional.
     */
    public void setContext(Activity activity) {
        if (kvSession == null) {
            Log.e(TAG, "setContext: kapsule view session is null");
            return;
        } else if (kvSession.getKapsule() == null) {
            Log.e(TAG, "setContext: kapsule is null");
            return;
        }
        mKapArtBookmarksAdapter.setContext(activity);
        if (mKapArtTranscriptAdapter != null)
            mKapArtTranscriptAdapter.setContext(activity);
        mKapsuleCommentsAdapter.setContext(activity);
        mKapsuleViewPollHelper.setContext(kapsuleViewFragment);
    }

    /**
     * The kapsuleStatus argument is not read. Hiding the transcript first switches to comments, so
     * the hidden tab is not left selected.
     */
    public void checkAndHideIfTranscriptNotExist(String kapsuleStatus) {
        if (kvSession != null && kvSession.getKapsule() != null && !kvSession.getKapsule().isShowTranscriptFlag()) {
            showArtifactView(mCommentsImageButton);
            mArtifactSegmentedHelper.hideSegmentedView(mTranscriptImageButton);
        } else {
            mArtifactSegmentedHelper.showSegmentedView(mTranscriptImageButton);
        }
    }

    /**
     * check and hide mark button if live
     */
    public void checkAndHideHighlightIfLive(String kapsuleStatus) {
        // For a "LIVE_EVENT" status the bookmark tab is hidden, all artifacts are fetched and
        // comments are shown; other statuses change nothing.
        if (kvSession != null && kvSession.getKapsule() != null) {
            if (kapsuleStatus != null && kapsuleStatus.equals("LIVE_EVENT")) {
                mArtifactSegmentedHelper.hideSegmentedView(mBookmarksImageButton);
                getKapsuleArtifacts(kapsuleStatus);
                showArtifactView(mCommentsImageButton);
            }
        }
    }

    /**
     * Starts the fetches; results arrive later through onFetchArtifactSuccess and
     * onFetchArtifactFailure. Each request has its own try, so one failing call does not stop the
     * rest.
     */
    public void getKapsuleArtifacts(String kapsuleStatus) {
        IKapsuleArtifactsManager artifactsManager = kvSession.getKapsuleArtifactsManager();
        if (artifactsManager == null) return;
        try {
            artifactsManager.getKapsuleBookmarks();
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleArtifacts: bookmarks failed " + e);
        }
        try {
            // The first comments page starts at offset 0 with 15 items, matching the page size
            // that onKapsuleCommentsSuccess and loadMore use.
            artifactsManager.getKapsuleComments(0, 15);
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleArtifacts: comments failed " + e);
        }

        // Transcript is requested only when the kapsule both has one and allows showing it.
        if (kvSession.getKapsule().isHas_transcript() && kvSession.getKapsule().isShowTranscriptFlag()) {
            try {
                artifactsManager.getKapsuleTranscript();
            } catch (KPointApiException e) {
                Log.e(TAG, "getKapsuleArtifacts: transcript failed " + e);
            }
        }
        try {
            artifactsManager.getAnnotations();
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleArtifacts: annotations failed " + e);
        }

        try {
            artifactsManager.getKapsuleTranscriptLangaugeList();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the comment bar, add-to-list and like controls, and sets isoffline so later tab
     * switches do not show the comment bar again.
     */
    public void hideButtonForOffline() {
        kPointLive_postComment.setVisibility(View.GONE);
        addToListImageVIew.setVisibility(View.GONE);
        likeKapsuleImageView.setVisibility(View.GONE);
        isoffline = true;
    }

    /**
     * Fills the header from the kapsule: title, a 48x48 letter tile for the owner, formatted
     * creation time, owner name, description, tags and counts. It also binds tagsRecyclerView,
     * which the focus and arrow handlers from initViews use.
     */
    public void setTitle(Kapsule kapsule) {
        kapsuleTitle.setText(kapsule.getDisplayname());
        String ownerName = kapsule.getOwner_displayname();
        LetterTileProvider letterTileProvider = new LetterTileProvider(config.getApplicationContext());
        Drawable drawable = letterTileProvider
                .getRoundedLetterTile(ownerName,
                        ownerName, 48, 48);
        kapsuleOwnerImage.setImageDrawable(drawable);
        kapsulePublishTime.setText(" \u2022 " + BaseKLibUtil.changeDateFormat(kapsule.getTime_created()));
        kapsuleUserName.setText("-"+kapsule.getOwner_displayname());
        // An empty description leaves the description view's existing text unchanged.
        if (!kapsule.getDescription().equals("")) {
            kapsuleDes.setText(kapsule.getDescription());
        }
        tags = kapsule.getTags();
        tagsAdapter = new KapsuleTagsAdapter(config.getApplicationContext(), tags, this, false);
        tagsRecyclerView = view.findViewById(R.id.recycleViewForTagsOfKapsule);
        tagsRecyclerView.setHasFixedSize(true);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(config.getApplicationContext());
        // The wrapping flexbox layout lets tags flow onto several lines instead of one scrolling
        // row.
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        tagsRecyclerView.setLayoutManager(flexboxLayoutManager);
        tagsRecyclerView.setAdapter(tagsAdapter);
        tagsAdapter.notifyDataSetChanged();
        // likeCount is reseeded here, so like/unlike adjustments start from this kapsule's count.
        totalKapsuleLikeTextView.setText("\u2022 " + kapsule.getLike_count() + " Likes");
        likeCount = kapsule.getLike_count();
        totalKapsulePlayTextView.setText(kapsule.getView_count() + " Plays");
    }

    public boolean isVismarkPagerVisible() {
        return isVismarkPagerVisible;
    }

    public void setVismarkPagerVisible(boolean vismarkPagerVisible) {
        isVismarkPagerVisible = vismarkPagerVisible;
    }

    /**
     * Saves the kapsule to an existing list directly. For a new list it sends a
     * GetMySavedListRequest to the saved-list URL with list_name and content_id added as query
     * parameters.
     */
    @Override
    public void onListSelected(String listName, boolean isExist) {
        if (isExist) {
            BaseKLibUtil.kapsuleAddToSavedList(listName, config, kvSession.getKapsule().getKapsule_id(), this);
        } else {
            GetMySavedListRequest request;
            request = new GetMySavedListRequest(this, 3, listName);
            HashMap<String, String> appIdQueryParam = new HashMap<>();
            appIdQueryParam.put("list_name", listName);
            appIdQueryParam.put("content_id", kvSession.getKapsule().getKapsule_id());
            String url = null;
            try {
                url = config.getKPointRESTUrlManager().getSavedUserList();
            } catch (KPointApiException e) {
                e.printStackTrace();
            }

            url = BaseKLibUtil.addQueryParamsToUrl(url, appIdQueryParam);
            request.submitRequest(config, url, null, null);
        }
    }


    @Override
    public void onSaveToListError(String error) {

    }

    @Override
    public void onSaveToListError(KPointErrorCode error) {

    }

    /**
     * The comment bar is hidden while the new-list name box has focus, and restored after the
     * keyboard is dismissed when focus leaves.
     */
    @Override
    public void onNewListTextFocusChnage(boolean hasFocus) {
        if (hasFocus) {
            kPointLive_postComment.setVisibility(View.GONE);
        } else {
            BaseKLibUtil.hideKeyboard((Activity) config.getApplicationContext());
            InputMethodManager imm = (InputMethodManager) config.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            kPointLive_postComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeTag(String string, int position) {

    }


    @Override
    public void onUserSavedToListSuccess(JSONObject jsonObject) {
        kapsuleViewFragment.onUserSavedToListSuccess(jsonObject);
    }

    @Override
    public void onUserSavedListSuccess(String response, String listName) {

    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps the strip in step with the pager: the selected page's strip item is highlighted and
     * scrolled into view on the UI thread.
     */
    @Override
    public void onPageSelected(final int i) {
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKapsuleVismarksAdapter.setPageIndex(i);
                mKapsuleVismarksAdapter.notifyDataSetChanged();
                mKapsuleVismarksList.smoothScrollToPosition(i);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public boolean isGotQuizResponse() {
        return gotQuizResponse;
    }

    /**
     * Result of the liked-state query from initViews: sets the thumb icon and redraws the count
     * without changing it.
     */
    @Override
    public void isKapsuleLiked(boolean b) {
        isLiked = b;
        if (isLiked) {
            likeKapsuleImageView.setImageResource(R.drawable.ic_thumbs_up_solid);
        } else {
            likeKapsuleImageView.setImageResource(R.drawable.ic_thumbs_up);
        }
        totalKapsuleLikeTextView.setText("\u2022 " + likeCount + " Likes");
    }

    @Override
    public void onKapsuleLikeUnlikeSuccess(boolean liked) {
        isLiked = liked;
        if (isLiked) {
            likeCount++;
            likeKapsuleImageView.setImageResource(R.drawable.ic_thumbs_up_solid);
        } else {
            likeCount--;
            likeKapsuleImageView.setImageResource(R.drawable.ic_thumbs_up);
        }
        totalKapsuleLikeTextView.setText("\u2022 " + likeCount + " Likes");
    }


    @Override
    public void onKapsuleLikeUnlikeError(String s, boolean b) {

    }

    @Override
    public void clickOnCommentMention(CommentMentions mentions) {
        if (kapsuleViewFragment != null) {
            if (mentions.getType().equals("TIME")) {
                try {
                    JSONObject jsonObject = new JSONObject(mentions.getParams());
                    kapsuleViewFragment.onKapsuleSeek(jsonObject.getInt("duration") * 1000);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mentions.getType().equals("LINK")) {

                kapsuleViewFragment.openLinkInBrowser(mentions.getValue(), false);


            } else if (mentions.getType().equals("VIDEO")) {
                try {
                    JSONObject jsonObject = new JSONObject(mentions.getParams());
                    kapsuleViewFragment.openLinkInBrowser(jsonObject.getString("video_id"), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public void setView(View view) {
        this.view = view;
    }

    private void showTags(List<String> tags) {


    }

    /**
     * Stores the current liked state on the kapsule before the request; the outcome comes back
     * through onKapsuleLikeUnlikeSuccess.
     */
    private void likeKapsule() {
        Kapsule kapsule = kvSession.getKapsule();
        kapsule.setIs_liked(isLiked);
        try {
            kvSession.likeKapsule(kapsule, this);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes both the settings manager's saved lists and the fragment's saved lists to the shared
     * add-to-list flow, with this class as its callbacks.
     */
    private void addKapsuleToList() {
        BaseKLibUtil.addKapsuleToList(addToListImageVIew, this, kvSession.getKapsule(), config, mauMgr.getKPointSettingsMgr().getUserSavedList(), kapsuleViewFragment.getUserSavedList(), this, true);
    }

    public void setOrientation(int position) {
    }

    /**
     * Turns clickability of the expand, add-to-list, share and like controls on or off together.
     */
    public void setClickAbleButton(boolean b) {
        dropDown.setClickable(b);
        addToListImageVIew.setClickable(b);
        shareKapsuleImageView.setClickable(b);
        likeKapsuleImageView.setClickable(b);

    }

    /**
     * Requests the next 15 comments from the current offset. The kapsuleArtifact argument is not
     * read.
     */
    private void loadMore(String kapsuleArtifact) {
        // Stops when every comment is fetched (offset at or past the total) or a page request is
        // still in flight, so repeated scroll events do not queue duplicate pages.
        if (commentCount <= fisrtComment || isLoadingMoreComments) {
            return;
        }
        IKapsuleArtifactsManager artifactsManager = kvSession.getKapsuleArtifactsManager();
        isLoadingMoreComments = true;
        try {
            artifactsManager.getKapsuleComments((int) fisrtComment, 15);
        } catch (KPointApiException e) {
            // A request that throws before being sent clears the guard here, so a later scroll can
            // retry.
            isLoadingMoreComments = false;
            Log.e(TAG, "getKapsuleArtifacts: comments failed " + e);
        }
    }

    public void hidecomment() {
        kPointLive_postComment.setVisibility(View.GONE);

    }


}
