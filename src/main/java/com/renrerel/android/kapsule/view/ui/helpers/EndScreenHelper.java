/*
 * Drives the end screen shown over a finished kapsule. showScreen binds views from the host
 * activity and installs click handlers for comment, share, like, replay and playlist navigation.
 * It then either asks the session's analytics manager for quiz scores or goes straight to the
 * primary-action layout. The quiz-score callbacks either build a score list for a ListView or fall
 * back to the primary actions when there is nothing to show. Like results and errors arrive
 * through the interaction listener and are shown as toasts on the UI thread; showScreen must run
 * before any method that touches views, and reset drops every held reference.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.ui.RelatedKapsuleAdapter;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuizScore;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.EndScreenQuizResultAdapter;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EndScreenHelper implements IKapsuleInteractionListener, IKapsuleQuizScoreListener {
    private static final String TAG = EndScreenHelper.class.getName();

    private TextView mComment;
    private TextView mRelated;
    private TextView mReplay;
    private TextView mShare;
    private TextView mLike;
    private TextView mMainTitleQuiz;
    private TextView mBigReplay, mBigShare ;
    private Activity mContext;
    private RelativeLayout mEndScreenLayout;
    private RelativeLayout mQuizScoreLayout ;
    private RelativeLayout mRelatedkapLayout;
    private RecyclerView relatedKaplistView;
    private RelativeLayout playListLayout, playlistHandle ;
    private ListView mQuizScoresListView;
    private String channelName;
    private LinearLayout primaryActionsLayout ;
    private ImageButton mNext, mPrevious;
    private int playlistID = -1;
    private int themeColour;
    private int orientation;

    private IKapsuleViewSession mKapViewSession;
    private KapsuleViewFragment fragment;
    private Kapsule kapsule;
    private EndScreenQuizResultAdapter mQuizListAdapter;
    private RelatedKapsuleAdapter kapTileAdapter;

    /**
     * The fragment must be attached, because the activity comes from getActivity() and is used at
     * once to resolve the accent colour for the current user's domain. The activity is later cast
     * to IKapsuleViewFragmentListener and IKapsuleTileAdapterListener, so it must implement both.
     */
    public EndScreenHelper(KapsuleViewFragment fragment, Kapsule kapsule, String channelName, int playlistId, IKapsuleViewSession kapsuleViewSession) {
        this.fragment = fragment;
        this.mContext = (Activity)fragment.getActivity();
        this.kapsule = kapsule;
        this.channelName = channelName ;
        this.playlistID = playlistId;
        this.mKapViewSession = kapsuleViewSession;
        int colorID = BaseKLibUtil.getAccentColorForDomain(this.mKapViewSession.getConfigForCurrentKapsulePlay().getUser().getDomain());
        themeColour = mContext.getResources().getColor(colorID);
    }

    /**
     * Builds one score row: a qid of 0 marks a pop quiz, any other qid a regular quiz, and the
     * total is the quiz's MCQ count. The percentage is computed in float and then widened. For
     * example, 3 correct of 4 questions gives 75.0, and a quiz with no MCQs gives 0 instead of
     * dividing by zero.
     */
    private KapsuleQuizScore createQuizScore(long key, int value, KapsuleQuiz kapsuleQuiz) {
        KapsuleQuizScore score  = new KapsuleQuizScore();
        score.setQid(key);
        score.setType(key==0?KapsuleQuizScore.QuizType.POPQUIZ:KapsuleQuizScore.QuizType.QUIZ);
        score.setCorrect(value);
        score.setTotal(kapsuleQuiz.getMcqs().size());
        score.setPassing_score(kapsuleQuiz.getPassing_score());
        score.setTitle(kapsuleQuiz.getTitle());
        double percentage = score.getTotal() == 0 ? 0 : (float)value/(float)score.getTotal() * 100 ;
        score.setPercentage(percentage);
        return score;
    }

    /**
     * The analytics manager answers through onKapsuleQuizScoreSuccess or onKapsuleQuizScoreError
     * on this object.
     */
    private void getKapsuleQuizScore() {
        mKapViewSession.getKapsuleViewAnalyticsManager().getKapsuleQuizScore(this);
    }

    /**
     * A KPointApiException thrown during the call is only logged; results delivered later arrive
     * through onKapsuleLikeUnlikeSuccess or onKapsuleLikeUnlikeError.
     */
    private void likeKapsule() {
        try{
            mKapViewSession.likeKapsule(kapsule, this);
        } catch(KPointApiException e) {
            Log.e(TAG, "likeKapsule : Failed with exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * Asks the host activity to load the same kapsule id again, using the channel name and
     * playlist id set in the constructor.
     */
    private void replayKapsule(String ksType, String kapsuleSrc) {
        ((IKapsuleViewFragmentListener)mContext).onLoadNewKapsuleRequested(kapsule.getKapsule_id(), ksType, channelName, playlistID, kapsuleSrc, true, true);
    }

    /**
     * Shows the end screen with the primary actions in a row in landscape and in a column
     * otherwise, based on the orientation stored by showScreen. The small replay and share buttons
     * are hidden here, and showScreen can re-show share afterwards when the domain allows external
     * sharing.
     */
    private void showPrimaryActions() {
        mEndScreenLayout.setVisibility(View.VISIBLE);
        primaryActionsLayout.setVisibility(View.VISIBLE);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            primaryActionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else primaryActionsLayout.setOrientation(LinearLayout.VERTICAL);
        mReplay.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
    }

    @Override
    public void isKapsuleLiked(boolean isLiked) {
    }

    @Override
    public void onKapsuleLikeUnlikeError(String errorMessage, final boolean didLike) {
        Log.e(TAG, "onKapsuleRatingError : "+errorMessage);
        String buttonText = (didLike) ? "like" : "unlike";
        final String buttonTypeText = "Could not " + buttonText + " video";
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragment.getActivity(), buttonTypeText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onKapsuleLikeUnlikeSuccess(final boolean didLike) {
        // Updates the local kapsule's liked flag before the toast is posted, so later reads of the
        // kapsule see the new state.
        kapsule.setIs_liked(didLike);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragment.getActivity(), didLike ? "Liked" : "Unliked", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onKapsuleQuizScoreError (String errorMessage) {
        Log.e(TAG, "onKapsuleQuizScoreError : "+errorMessage);
        // On error the end screen falls back to the primary actions. This is posted to the UI
        // thread because it touches views.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrimaryActions();
                getRelatedKapsules(false);
            }
        });
    }

    @Override
    public void onKapsuleQuizScoreSuccess (Object kapsuleScoreObj) {
        List<KapsuleQuizScore> quizList = null;
        // Null is also what showScreen passes when quiz impact is off. This path runs on the
        // calling thread rather than through runOnUiThread.
        if(kapsuleScoreObj == null) {
            Log.i(TAG, "onKapsuleQuizScoreSuccess: No Quiz Score : " + kapsuleScoreObj);
            showPrimaryActions();
            getRelatedKapsules(false);
            return;
        } else if (kapsuleScoreObj instanceof List<?>){
            Log.i(TAG, "It is score list");
            quizList = (List<KapsuleQuizScore>) kapsuleScoreObj;
        } else if (kapsuleScoreObj instanceof Map<?, ?>) {
            Log.i(TAG, "It is score MAP");
            quizList = new ArrayList<KapsuleQuizScore>();
            Map<Long, Integer> quizScorMap = (Map) kapsuleScoreObj;
            List<Long> qids = new ArrayList<Long>();
            // Quiz definitions come from the fragment's artifact helper, keyed by the same quiz
            // ids as the score map.
            Map<Long, KapsuleQuiz> kapQuizMap = fragment.getArtifactHelper().getKapsuleQuizMap();

            // Only quizzes with a passing score are listed
            for(Map.Entry<Long, Integer> entry: quizScorMap.entrySet()) {
                long qid = entry.getKey();
                int score = entry.getValue();
                KapsuleQuiz kapsuleQuiz = kapQuizMap.get(qid);
                // Example: scores {5: 3} with quizzes 5 (passing 2), 7 (passing 1) and 9 (passing
                // 0). This loop yields qid 5 with 3 correct, the second loop yields qid 7 with 0
                // correct, and qid 9 is skipped in both.
                if(kapsuleQuiz.getPassing_score() <= 0) continue;

                KapsuleQuizScore quizScore = createQuizScore(qid, score , kapsuleQuiz);
                quizList.add(quizScore);
                // Recorded ids stop the second loop from adding the same quiz again.
                qids.add(qid);
            }
            // Quizzes without a reported score are listed with zero correct answers
            for(Map.Entry<Long, KapsuleQuiz> entry: kapQuizMap.entrySet()) {
                long qid = entry.getKey();
                KapsuleQuiz quiz = entry.getValue();
                int score = 0;
                KapsuleQuiz kapsuleQuiz = kapQuizMap.get(qid);
                if(qids.contains(qid) || kapsuleQuiz.getPassing_score() <= 0) continue;
                KapsuleQuizScore quizScore = createQuizScore(qid, score , kapsuleQuiz);
                quizList.add(quizScore);
                qids.add(qid);
            }
        }
        Log.i(TAG, "onKapsuleQuizScoreSuccess:got quizlist : "+quizList);
        // An empty list is treated like no scores at all, for example a map where every quiz has a
        // non-positive passing score.
        if(quizList == null || quizList.size() == 0){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPrimaryActions();
                    getRelatedKapsules(false);
                }
            });
            return;
        }
        // Copied into a final local so the Runnable can capture it.
        final List<KapsuleQuizScore> scores = quizList;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Quiz results replace the primary actions, and the playlist handle is shown only
                // in playlist mode. A new adapter is created on each call.
                mEndScreenLayout.setVisibility(View.VISIBLE);
                mQuizListAdapter = new EndScreenQuizResultAdapter(mContext, scores);
                mQuizScoreLayout.setVisibility(View.VISIBLE);
                primaryActionsLayout.setVisibility(View.GONE);
                if(fragment.getIsPlaylistMode()) {
                    playlistHandle.setVisibility(View.VISIBLE);
                } else playlistHandle.setVisibility(View.GONE);
                mQuizScoresListView.setAdapter(mQuizListAdapter);
                mQuizListAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Drops every view, adapter, session and context reference, so methods that use mContext or
     * the views cannot run afterwards. Exceptions while clearing the list views are swallowed so
     * that the remaining references are still released.
     */
    public void reset() {
        mComment = null;
        mLike = null;
        mRelated = null;
        mReplay = null;
        mQuizListAdapter = null;
        mKapViewSession = null;
        channelName = null;
        fragment = null;
        kapsule = null;
        mContext = null;
        mEndScreenLayout = null;
        mQuizListAdapter = null;
        try{
            if(mQuizScoresListView != null)mQuizScoresListView.removeAllViewsInLayout();
            if(relatedKaplistView != null) {
                relatedKaplistView.removeAllViewsInLayout();
                relatedKaplistView.removeAllViews();
            }
            if(mRelatedkapLayout != null) {
                mRelatedkapLayout = null;
            }
        } catch(Exception e) {

        }
        relatedKaplistView = null;

        mQuizScoresListView = null;
        mShare = null;
        // The related-kapsule adapter gets its own reset before the reference is dropped.
        if (kapTileAdapter != null) kapTileAdapter.reset();
        kapTileAdapter = null;


    }



    /**
     * Does nothing before showScreen has bound the layout, after reset, or for a null list, and an
     * empty list only hides the related title. Otherwise the related tiles go into a horizontal
     * RecyclerView, with the activity acting as the tile listener.
     */
    public  void showRelatedKapsuleListingOnEndScreen(final List<KPointContent> relatedKapsuleList) {
        if(mRelatedkapLayout == null || relatedKapsuleList == null) return;
        if(relatedKapsuleList.size() == 0) {
            mRelated.setVisibility(View.GONE);
            return;
        }

        mRelatedkapLayout.setVisibility(View.VISIBLE);
        mRelated.setVisibility(View.GONE);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        relatedKaplistView = (RecyclerView) mContext.findViewById(R.id.kpoint_kpoint_list_view);
        relatedKaplistView.setLayoutManager(horizontalLayoutManagaer);

        kapTileAdapter = new RelatedKapsuleAdapter(mContext, mKapViewSession.getConfigForCurrentKapsulePlay(), (IKapsuleTileAdapterListener)mContext, relatedKapsuleList);
        relatedKaplistView.setAdapter(kapTileAdapter);
    }

    private void getRelatedKapsules(boolean check) {
    }


    /**
     * Must run before the callbacks and showRelatedKapsuleListingOnEndScreen, because it looks up
     * every view from the activity by id. Calling it again rebinds the views and replaces the
     * click handlers. The channelName parameter shadows the field and is what the replay handlers
     * pass as kapsuleSrc.
     */
    public void showScreen(final String kapsuleType, final String channelName, boolean isQuizImpact, int orientation) {
     mEndScreenLayout = (RelativeLayout) mContext.findViewById(R.id.kpoint_kapsule_view_end_layout);
      mQuizScoreLayout = (RelativeLayout) mContext.findViewById(R.id.kpoint_end_screen_quiz_layout);
      mRelatedkapLayout = (RelativeLayout) mContext.findViewById(R.id.kpoint_end_screen_related_kap_layout);

      playlistHandle = (RelativeLayout) mContext.findViewById(R.id.playlist_handle_bar);

      mComment = (TextView) mContext.findViewById(R.id.end_screen_comment);
      mRelated = (TextView) mContext.findViewById(R.id.related_kap_title);
      mReplay = (TextView) mContext.findViewById(R.id.end_screen_replay);
      mShare = (TextView) mContext.findViewById(R.id.end_screen_share);
      mLike = (TextView) mContext.findViewById(R.id.end_screen_like);
      mQuizScoresListView = (ListView) mContext.findViewById(R.id.kpoint_quiz_scores_list);
      primaryActionsLayout = (LinearLayout) mContext.findViewById(R.id.kpoint_end_screen_layout_top_button_layout);
      mBigReplay = (TextView) mContext.findViewById(R.id.end_screen_big_replay);
      mBigShare = (TextView) mContext.findViewById(R.id.end_screen_big_share);
      mMainTitleQuiz = (TextView) mContext.findViewById(R.id.quiz);
      mNext = (ImageButton) mContext.findViewById(R.id.end_screen_next);
      mPrevious = (ImageButton) mContext.findViewById(R.id.end_screen_previous);
      TypefaceManager manager = TypefaceManager.getInstance(mContext.getAssets());
      Typeface font = manager.getRobotoLight();

      mMainTitleQuiz.setTypeface(font);
      mComment.setTypeface(font);
      mShare.setTypeface(font);
      mRelated.setTypeface(font);
      mLike.setTypeface(font);
      mReplay.setTypeface(font);
      mBigReplay.setTypeface(font);
      mBigShare.setTypeface(font);

      // One shared animation dims a tapped button from full to half opacity as click feedback.
      final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
      // Consume touches so they do not reach the views beneath the end screen
      mEndScreenLayout.setOnTouchListener(new View.OnTouchListener(){

          @Override
          public boolean onTouch(View v, MotionEvent event) {
              return true;
          }
      });
      mComment.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              v.startAnimation(fadeOutAnimation);
              fragment.getArtifactHelper().comment = false;
              fragment.getArtifactHelper().postComment();
              // When quiz results are on screen, commenting swaps the large replay and share
              // buttons for the small ones.
              if(mQuizScoreLayout.isShown()) {
                  mBigReplay.setVisibility(View.GONE);
                  mBigShare.setVisibility(View.GONE);
                  mShare.setVisibility(View.VISIBLE);
                  mReplay.setVisibility(View.VISIBLE);
              }
          }
      });

      // Both share buttons share the kapsule's share URL with the current play config.
      mShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
             v.startAnimation(fadeOutAnimation);
             String shareUrl = kapsule.getShare_url();

              BaseKLibUtil.shareKapsule(kapsule, shareUrl, null, mKapViewSession.getConfigForCurrentKapsulePlay(), false);
          }
      });

      mBigShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              v.startAnimation(fadeOutAnimation);
              String shareUrl = kapsule.getShare_url();
              BaseKLibUtil.shareKapsule(kapsule, shareUrl, null, mKapViewSession.getConfigForCurrentKapsulePlay(), false);
          }
      });

      mLike.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
             v.startAnimation(fadeOutAnimation);
              likeKapsule();
          }
      });


      mReplay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              v.startAnimation(fadeOutAnimation);
              replayKapsule(kapsuleType, channelName);
          }
      });
      mBigReplay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              v.startAnimation(fadeOutAnimation);
              replayKapsule(kapsuleType, channelName);
          }
      });
      // Playlist navigation is handed to the fragment.
      mNext.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
             fragment.onShowNext();
          }
      });

      mPrevious.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
             fragment.onShowPrevious();
          }
      });
      // Must be stored before the quiz branch below, because the null path calls
      // showPrimaryActions synchronously and that method reads the orientation.
      this.orientation = orientation;
      if(isQuizImpact) {
          getKapsuleQuizScore();
      } else {
          onKapsuleQuizScoreSuccess(null);
      }

      // Runs after the quiz branch, so in the synchronous path it re-shows the share buttons that
      // showPrimaryActions hid when the domain enables external sharing.
      if (fragment != null && fragment.getConfig() != null && fragment.getConfig().getKPointDomainPreferences() != null && fragment.getConfig().getKPointDomainPreferences().isExt_kapsule_sharing_flag()){
          mShare.setVisibility(View.VISIBLE);
          mBigShare.setVisibility(View.VISIBLE);
      }
      // Like and comment need an identified user. If there is neither a session nor an email, both
      // are hidden. Otherwise like is shown and comment follows the kapsule's comment-enabled
      // flag, and a null user leaves their visibility untouched.
      User user = mKapViewSession.getConfigForCurrentKapsulePlay().getUser();
      if(user != null) {
          String cabsSession = user.getCabsSession();
          String email = user.getEmail();
          if (cabsSession == null && email == null) {
              mComment.setVisibility(View.GONE);
              mLike.setVisibility(View.GONE);
          } else {
              mLike.setVisibility(View.VISIBLE);
              if (mKapViewSession.getKapsule().isComment_enabled_flag()) {
                  mComment.setVisibility(View.VISIBLE);
              } else
                  mComment.setVisibility(View.GONE);
          }
      }
      // Local kapsules never offer like or comment, which overrides the user checks above.
      if(kapsuleType.equalsIgnoreCase("local")) {
          if(mLike != null) mLike.setVisibility(View.GONE);
          mComment.setVisibility(View.GONE);
      }
      this.orientation = orientation;
    }
  }
