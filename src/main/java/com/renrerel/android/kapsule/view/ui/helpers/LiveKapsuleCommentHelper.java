/*
 * Manages a comments panel for a live kapsule. It fetches the first page of comments through the
 * session's artifacts manager, receives fetch results and post outcomes through the artifacts
 * listener callbacks, and forwards them to the owning fragment. The stored comment list, and a
 * flag that records whether any fetch response has arrived, are shared between those callbacks and
 * getKapuleComment. getKapuleComment uses them to choose between the list, an empty-state message
 * and a loading message. setView must be called before initViews, and initViews before setTitle or
 * any method that touches the views; the header's title and arrow views expand and collapse a
 * description.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.adapters.KapsuleCommentsAdapter;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;

import java.util.List;

public class LiveKapsuleCommentHelper implements View.OnClickListener, IKapsuleArtifactsListener {

    private static final String TAG = LiveKapsuleCommentHelper.class.getName();

    private IKapsuleViewSession kvSession;
    private KPointConfig config;
    private Context context;


    private TextView kapsuleTitle;
    private TextView kapsuleAuthorName;
    private TextView kapsuleDate;
    private TextView kapsuleStartTime;
    private TextView kapsuleDes;
    private ImageView dropUp;
    private ImageView dropDown;
    private LinearLayoutManager mLinearLayoutManager;

    private RelativeLayout kapsuleTitleLayout;

    /**
     * Set by both the success and the error callback, so after any response getKapuleComment stops
     * showing the loading text.
     */
    private boolean isCommentsResponseReceived = false;

    private View view;
    private TextView emptyTextView;
    private RecyclerView mKapArtifactsListView;
    private KapsuleCommentsAdapter mKapsuleCommentsAdapter;

    private KapsuleCommentsList mKapComments;
    private IKapsuleViewArtifactHelperListener listener;
    private KapsuleViewFragment kapsuleViewFragment;


    /**
     * The listener is also cast to KapsuleViewFragment and kept in a second field, so the caller
     * must pass that fragment; any other listener type fails here with ClassCastException.
     */
    public LiveKapsuleCommentHelper(Context context, KPointConfig config, IKapsuleViewSession kapsuleViewSession, IKapsuleViewArtifactHelperListener artifactHelperListener) {
        this.config = config;
        this.context = context;
        this.kvSession = kapsuleViewSession;
        this.listener = artifactHelperListener;
        this.kapsuleViewFragment = (KapsuleViewFragment) artifactHelperListener;
    }


    /**
     * Requires a comment list to be stored already, by a success callback, setKapCommentsList or
     * onPostCommentSuccess; before that mKapComments is null and this call throws.
     */
    public List<KapsuleComment> getKapCommentsList() {
        return mKapComments.getList();
    }


    /**
     * Returns quietly when the session has no artifacts manager, leaving the views untouched.
     */
    public void getKapuleComment() {
        IKapsuleArtifactsManager kapsuleArtifactsManager = kvSession.getKapsuleArtifactsManager();
        if (kapsuleArtifactsManager == null) {
            return;
        }
        try {
            // first page of 15 comments
            kapsuleArtifactsManager.getKapsuleComments(0, 15);
        } catch (KPointApiException kae) {
            Log.e(TAG, "getKapsuleArtifacts: comments failed " + kae);
        }

        // The flag and list reflect whatever response callback has already run, not necessarily
        // the request just made. With no response yet the loading string is shown; with a response
        // but no comments the empty-state prompt appears.
        if(isCommentsResponseReceived){
            if(mKapComments != null && mKapComments.getList().size() > 0){
                mKapArtifactsListView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
                mKapArtifactsListView.setAdapter(mKapsuleCommentsAdapter);
            }else {
                setEmptyView(" Be the first one to comment! ");
            }
        }else{
            setEmptyView(kapsuleViewFragment.getActivity().getString(R.string.loading_text));

        }
    }

    /**
     * The orientation argument is not read. The view must already be set through setView, since
     * every lookup goes through it, and nothing happens while the fragment is detached from its
     * activity.
     */
    public void initViews(int orientation){
        if(kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null){
            return;
        }
        kapsuleAuthorName = (TextView) view.findViewById(R.id.kapsuleAuthorName);
        kapsuleDate = (TextView) view.findViewById(R.id.kapsuleDate);
        kapsuleStartTime = (TextView) view.findViewById(R.id.kapsuleStartTime);
        kapsuleTitle = (TextView) view.findViewById(R.id.kapsuleTitle);

        // The click handlers read kapsuleDes, dropUp, dropDown and kapsuleTitleLayout at click
        // time, not when they are created, so they see the views assigned further down this
        // method.
        kapsuleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title expands the description and swaps the down arrow for the up
                // arrow, with a light grey header.
                kapsuleDes.setVisibility(View.VISIBLE);
                dropUp.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.GONE);
                kapsuleTitleLayout.setBackgroundColor(Color.parseColor("#F0F2F5"));
            }
        });

        kapsuleDes = (TextView) view.findViewById(R.id.kapsuleDescription);
        kapsuleTitleLayout = (RelativeLayout) view.findViewById(R.id.kapsuleTitleLayout);

        dropUp = (ImageView) view.findViewById(R.id.dropUpImage);
        dropUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the description and shows the down arrow again; the header
                // keeps the grey background.
                kapsuleDes.setVisibility(View.GONE);
                dropUp.setVisibility(View.GONE);
                dropDown.setVisibility(View.VISIBLE);
                kapsuleTitleLayout.setBackgroundColor(Color.parseColor("#F0F2F5"));
            }
        });

        dropDown = (ImageView) view.findViewById(R.id.dropDownImage);
        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the down arrow expands the description as the title does, but turns the
                // header white instead of grey.
                kapsuleDes.setVisibility(View.VISIBLE);
                dropUp.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.GONE);
                kapsuleTitleLayout.setBackgroundColor(Color.WHITE);
            }
        });

        mKapArtifactsListView =  view.findViewById(R.id.kpoint_kap_artifacts_listview);
        // A vertical linear layout manager is attached here; the adapter is set later by
        // getKapuleComment once comments are available.
        mLinearLayoutManager = new LinearLayoutManager(kapsuleViewFragment.getActivity());
        mKapArtifactsListView.setLayoutManager(mLinearLayoutManager);
        emptyTextView =  view.findViewById(R.id.kpoint_ka_bookmarks_empty_view);
        emptyTextView.setText(" Be the first one to comment! ");
    }



    private void setEmptyView(String messageText) {
        // Does nothing until initViews has found both views, so a message requested earlier is
        // dropped.
        if ((emptyTextView != null) && (mKapArtifactsListView != null)) {
            mKapArtifactsListView.setVisibility(View.GONE);
            emptyTextView.setText(messageText);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The artifact type is not checked: the object is cast to KapsuleCommentsList, so only
     * comment-list fetches may be routed to this listener.
     */
    @Override
    public void onFetchArtifactSuccess(Object artifact, IKapsuleArtifactsManager.KapsuleArtifactType type) {
        onKapsuleCommentsSuccess((KapsuleCommentsList) artifact);
    }

    @Override
    public void onFetchArtifactFailure(String errorMsg, IKapsuleArtifactsManager.KapsuleArtifactType type) {
        onKapsuleCommentsError(errorMsg);
    }

    /**
     * The added artifact is likewise cast to KapsuleComment whatever its type, and the position
     * argument is ignored.
     */
    @Override
    public void onAddArtifactSuccess(Object artifact, IKapsuleArtifactsManager.KapsuleArtifactType type, int position) {
        onPostCommentSuccess((KapsuleComment) artifact);
    }

    @Override
    public void onAddArtifactFailure(String errorMsg, IKapsuleArtifactsManager.KapsuleArtifactType type) {
        onPostCommentFail(errorMsg);
    }


    public void onKapsuleCommentsSuccess(KapsuleCommentsList artifacts) {
        if(kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null){
            return;
        }
        Log.v(TAG, "onLiveKapsuleCommentsSuccess# " + artifacts);
        // The list is stored before the listener is notified, so the fragment can read it back
        // through getKapCommentsList during the callback.
        isCommentsResponseReceived = true;
        mKapComments = artifacts;
        listener.onKapsuleCommentsSuccess(artifacts);
    }

    public void onKapsuleCommentsError(String errorMsg) {
        // Logging happens even when the fragment is detached; only the flag update is skipped
        // then, and any earlier comment list is kept.
        Log.v(TAG, "onKapsuleCommentsError# " + errorMsg);
        if(kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null){
            return;
        }
        isCommentsResponseReceived = true;
    }

    public void onPostCommentSuccess(KapsuleComment kc) {
        if(kapsuleViewFragment == null || kapsuleViewFragment.getActivity() == null){
            return;
        }
        if (kc == null) {
            return;
        }

        Log.v(TAG, "onPostCommentSuccess# ");
        // A first post before any fetch creates an empty list, so the new comment still has a list
        // to join.
        if (mKapComments == null) {
            mKapComments = new KapsuleCommentsList();
        }
        mKapComments.getList().add(kc);
        // The toast is posted through runOnUiThread, so this callback works on whatever thread
        // delivers it.
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(kapsuleViewFragment.getActivity(),
                        R.string.comment_post_success, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        listener.onPostCommentSuccess(kc);
    }

    public void onPostCommentFail(String errorMsg) {
        // Shows the localized post-error text, a colon and the server message in one long toast;
        // the fragment must be attached to an activity when this runs.
        kapsuleViewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(kapsuleViewFragment.getActivity(),kapsuleViewFragment.getActivity().getString(R.string.comment_post_error) + " : " + errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void setKapCommentsList( KapsuleCommentsList kapCommentsList) {
        mKapComments = kapCommentsList;
    }

    public void setOrientation(int orientation) {

    }

    /**
     * headerDate is not displayed, and both text views must already be bound by initViews.
     */
    public void setTitle(String headerTitle, String headerDate, String authorName) {
        kapsuleTitle.setText(headerTitle);
        kapsuleAuthorName.setText(authorName);
    }

    public void setView(View view) {
        this.view = view;
    }
}
