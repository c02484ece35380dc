/*
 * Binds a list of KapsuleComment objects into RecyclerView rows. Each row shows a letter-tile
 * avatar, a name, a formatted time, the comment text with clickable red mention spans, a reply
 * count and an inline reply panel with its own nested reply list. onBindViewHolder looks up every
 * child view by id, rewrites the text so user and video mentions carry "@" and "!" prefixes, and
 * then places spans where those prefixed strings sit. The reply panel follows each comment's
 * expand flag: click handlers toggle the flag and call notifyItemChanged, and the holder's bind
 * applies it unless collapsAll(true) forces every panel shut. Several views are kept in adapter
 * fields that every bind overwrites, so handlers that read those fields at click time see the most
 * recently bound row.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.ICommentMentionClickListeners;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.util.CommentMentionsClickableSpan;
import com.renrerel.android.kapsule.view.ui.views.KeyboardEditText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleCommentsAdapter extends RecyclerView.Adapter<KapsuleCommentsAdapter.CommentViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<KapsuleComment> mList;
    private IOnKapsuleVismarkClickedListener listener;
    private IKapsuleViewSession kvSession;
    private RelativeLayout kPointLive_postComment;
    private TextView replyCountText;
    private TextView cancelReply;
    private TextView replyText;
    /**
     * When true, bind hides every reply panel and clears each comment's expand flag instead of
     * honouring it.
     */
    private boolean isCollapAll;
    private ImageView postCommentImage;
    private EditText replyCommentText;
    private List<KapsuleComment> kapsuleCommentReplyList;
    private RelativeLayout replyCommentLayout;
    private RecyclerView replyCommentsRecyclerView;
    private KapsuleReplyCommentAdapter mKapsuleReplyCommentsAdapter;
    ImageView initialImageView;
    ImageView replyImageView;
    TextView displayNameText;

    ImageView pinImage;
    boolean replyEnabled = false;

    String currentUserName;
    /**
     * Built up during a bind, first the name, then the time and then the mention-processed text.
     * It is only assigned fresh when the row has a non-null name; otherwise appending continues
     * from the previous value.
     */
    String displayInfo;
    String formattedTime;
    private KeyboardEditText kpoint_kvf_post_comment_edittext;
    private ICommentMentionClickListeners iCommentMentionClickListeners;
    /**
     * Compared against a TIME mention's duration multiplied by 1000, so only timestamps that fall
     * within this value become clickable.
     */
    private long videoDuration;

    @Override
    public long getItemId(int position) {
        // Returns the comment's own id rather than its position, so the id stays with the comment
        // when the list changes order.
        return mList.get(position).getId();
    }

    /**
     * Only stores the flag and does not notify. Rows pick it up the next time they are bound.
     */
    public void collapsAll(boolean value){
        isCollapAll = value;
    }

    /**
     * Keeps the caller's list by reference, so items the caller adds or changes appear after a
     * notify call. The Context is used for assets, letter tiles, toasts and the nested reply
     * adapters.
     */
    public KapsuleCommentsAdapter(Context context, List<KapsuleComment> commentList, IOnKapsuleVismarkClickedListener listener, IKapsuleViewSession kapsuleViewSession, boolean replyEnabled, String currentUserName, ICommentMentionClickListeners iCommentMentionClickListeners, long videoDuration) {
        this.mContext = context;
        this.mList = commentList;
        this.listener = listener;
        this.kvSession = kapsuleViewSession;
        this.replyEnabled = replyEnabled;
        this.currentUserName = currentUserName;
        this.iCommentMentionClickListeners = iCommentMentionClickListeners;
        this.videoDuration = videoDuration;
    }

    public KapsuleCommentsAdapter(List<KapsuleComment> questionList, IKapsuleViewSession kapsuleViewSession, boolean replyEnabled, String currentUserName) {

    }

    /**
     * After this, getItemCount reports 0, so no rows are bound until a list is available again.
     */
    public void reset(){
        mContext = null;
        mList = null;
    }

    /**
     * Replaces the context used on later binds for typefaces, letter tiles, toasts, the keyboard
     * service and the nested reply adapters.
     */
    public void setContext(Context context){
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list, for example after reset, is treated as empty.
        if(mList == null){
            return 0;
        }
        else{
            return mList.size();
        }
    }

    /**
     * Inflates the comment row layout without attaching it, and stores the holder as the view's
     * tag.
     */
    public KapsuleCommentsAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kpoint_kv_comments_view, parent, false);
        CommentViewHolder vh = new CommentViewHolder(view);
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(KapsuleCommentsAdapter.CommentViewHolder holder, final int position) {

        // The FontAwesome typeface is applied to the name and time views below.
        Typeface fontFace = TypefaceManager.getInstance(mContext.getAssets()).getFontAwesome();

        final KapsuleComment comment = mList.get(position);
        String time_last_update = comment.getTime_last_update();



        // Hides the panel of an expanded comment first. Later, bind sets the same view's
        // visibility again from the same flag, so bind decides the final state.
        if(comment.isExapand()==true){
            replyCommentLayout = (RelativeLayout) holder.getItemView().findViewById(R.id.replyCommentLayout);
            replyCommentLayout.setVisibility(View.GONE);
            }

        String anon_displayname;
        // Prefers the anonymous display name. It falls back to the regular display name when the
        // anonymous one is null, empty or the literal text "null".
        if(comment.getAnon_displayname() != null && !comment.getAnon_displayname().equals("null")&&comment.getAnon_displayname().length()!= 0){
            anon_displayname = comment.getAnon_displayname();
        }else {
            anon_displayname = comment.getDisplayname();
        }


        initialImageView = (ImageView) holder.getItemView().findViewById(R.id.userInitialmageView);
        replyImageView = (ImageView) holder.getItemView().findViewById(R.id.userImageViewForReply);
       // Builds a 48 by 48 rounded tile from the chosen name, passing the name as both arguments,
       // and uses the same name for the name label.
       if (anon_displayname != null) {
           LetterTileProvider tileProvider=new LetterTileProvider(this.mContext);
           Drawable d = tileProvider.getRoundedLetterTile(anon_displayname, anon_displayname, 48 ,48);
           displayNameText = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_comment_display_name);
            displayNameText.setText(anon_displayname);
            displayNameText.setTypeface(fontFace);
            initialImageView.setImageDrawable(d);
           displayInfo = anon_displayname;
        }
        // The avatar beside the reply input always shows the current user, whoever wrote the
        // comment.
        LetterTileProvider tileProvider=new LetterTileProvider(this.mContext);
        Drawable d = tileProvider.getRoundedLetterTile(currentUserName, currentUserName, 48 ,48);
        replyImageView.setImageDrawable(d);

        // changeDateFormat turns the stored timestamp into display text, shown after a bullet
        // separator.
        if (time_last_update != null) {
            TextView timeText = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_comment_time_last_update);
            formattedTime = BaseKLibUtil.changeDateFormat(time_last_update);
            timeText.setText(" \u2022 " + formattedTime);
            displayInfo = displayInfo + "  \u2022 " + formattedTime;
            timeText.setTypeface(fontFace);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        String commentText = comment.getText();

        if (commentText != null) {
            TextView commentTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_comment_text);

            // Mentions are handled in two passes: first the text is rewritten, then spans are
            // placed on the rewritten text. With no mentions the raw text is shown as is.
            if(comment.getCommentMentions() != null && comment.getCommentMentions().size() > 0) {

                // USER pass: the display name gets an "@" prefix, then the raw mention value is
                // replaced by "@" plus the name. For example, with value "u12" and name "Ann", "hi
                // u12" becomes "hi @Ann". String.replace changes every occurrence.
                for(int i=0;i<comment.getCommentMentions().size();i++) {
                    if (comment.getCommentMentions().get(i).getType().equals("USER")) {
                        try {
                            JSONObject jsonObject = new JSONObject(comment.getCommentMentions().get(i).getParams());
                            Log.i("KAPSULE", jsonObject.getString("user_displayname"));
                            Log.i("KAPSULE", comment.getCommentMentions().get(i).getValue());
                            if(commentText.contains(jsonObject.getString("user_displayname"))) {
                                commentText = commentText.replace(jsonObject.getString("user_displayname"), "@" + jsonObject.getString("user_displayname"));
                            }
                            if(commentText.contains(comment.getCommentMentions().get(i).getValue())) {
                                commentText = commentText.replace(comment.getCommentMentions().get(i).getValue(), "@" + jsonObject.getString("user_displayname"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // VIDEO mentions follow the same rewrite as users, but with a "!" prefix and
                    // the video_displayname param.
                    if (comment.getCommentMentions().get(i).getType().equals("VIDEO")) {
                        try {
                            JSONObject jsonObject = new JSONObject(comment.getCommentMentions().get(i).getParams());

                            if(commentText.contains(jsonObject.getString("video_displayname"))) {
                                commentText = commentText.replace(jsonObject.getString("video_displayname"), "!" + jsonObject.getString("video_displayname"));
                            }
                            if(commentText.contains(comment.getCommentMentions().get(i).getValue())) {
                                commentText = commentText.replace(comment.getCommentMentions().get(i).getValue(), "!" + jsonObject.getString("video_displayname"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Spans go on the first occurrence, found with indexOf in the rewritten text. Each
                // prefixed name must be present: a -1 index would give setSpan a negative start,
                // and the resulting exception is not a JSONException, so these handlers do not
                // catch it.
                SpannableString spannableString = new SpannableString(commentText);
                for(int i=0;i<comment.getCommentMentions().size();i++){

                    if(comment.getCommentMentions().get(i).getType().equals("USER")) {
                        try {
                            JSONObject jsonObject = new JSONObject(comment.getCommentMentions().get(i).getParams());
                            // The end adds 1 to the name length to cover the prefix character. For
                            // "hi @Ann" the start is 3 and the end is 3 + 3 + 1 = 7.
                            spannableString.setSpan(new CommentMentionsClickableSpan(comment.getCommentMentions().get(i), iCommentMentionClickListeners), commentText.indexOf("@"+jsonObject.getString("user_displayname")), commentText.indexOf("@"+jsonObject.getString("user_displayname"))+jsonObject.getString("user_displayname").length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), commentText.indexOf("@"+jsonObject.getString("user_displayname")), commentText.indexOf("@"+jsonObject.getString("user_displayname"))+jsonObject.getString("user_displayname").length()+1, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // LINK values are not rewritten in the first pass, so the span covers the raw
                    // value text exactly as it appears.
                    if(comment.getCommentMentions().get(i).getType().equals("LINK")) {
                            spannableString.setSpan(new CommentMentionsClickableSpan(comment.getCommentMentions().get(i), iCommentMentionClickListeners), commentText.indexOf(comment.getCommentMentions().get(i).getValue()), commentText.indexOf(comment.getCommentMentions().get(i).getValue())+comment.getCommentMentions().get(i).getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), commentText.indexOf(comment.getCommentMentions().get(i).getValue()), commentText.indexOf(comment.getCommentMentions().get(i).getValue())+comment.getCommentMentions().get(i).getValue().length(), 0);
                    }

                    // The duration param is multiplied by 1000 before the comparison. A duration
                    // of 90 becomes 90000, so it is linked only when videoDuration is at least
                    // 90000.
                    if(comment.getCommentMentions().get(i).getType().equals("TIME")) {
                        try {
                            JSONObject jsonObject = new JSONObject(comment.getCommentMentions().get(i).getParams());
                            long seconds = jsonObject.getLong("duration");
                            if ((seconds*1000) <= videoDuration) {
                                spannableString.setSpan(new CommentMentionsClickableSpan(comment.getCommentMentions().get(i), iCommentMentionClickListeners), commentText.indexOf(comment.getCommentMentions().get(i).getValue()), commentText.indexOf(comment.getCommentMentions().get(i).getValue()) + comment.getCommentMentions().get(i).getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(Color.RED), commentText.indexOf(comment.getCommentMentions().get(i).getValue()), commentText.indexOf(comment.getCommentMentions().get(i).getValue()) + comment.getCommentMentions().get(i).getValue().length(), 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(comment.getCommentMentions().get(i).getType().equals("VIDEO")) {
                        try {
                            JSONObject jsonObject = new JSONObject(comment.getCommentMentions().get(i).getParams());
                            spannableString.setSpan(new CommentMentionsClickableSpan(comment.getCommentMentions().get(i), iCommentMentionClickListeners), commentText.indexOf("!"+jsonObject.getString("video_displayname")), commentText.indexOf("!"+jsonObject.getString("video_displayname"))+jsonObject.getString("video_displayname").length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), commentText.indexOf("!"+jsonObject.getString("video_displayname")), commentText.indexOf("!"+jsonObject.getString("video_displayname"))+jsonObject.getString("video_displayname").length()+1, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // LinkMovementMethod is what routes taps to the clickable spans; without it the
                // spans would be coloured but would not respond.
                commentTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
                commentTextView.setClickable(true);
                commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                displayInfo = displayInfo + "\u2022 " + commentText;
            } else {
                commentTextView.setText(commentText);
            }
        }

        replyCountText = (TextView) holder.getItemView().findViewById(R.id.replyCountText);
        // reply_count only decides whether a label is shown. The number shown is the size of the
        // attached reply list, so that list must be present whenever the count is positive.
        if(comment.getReply_count()>0) {
            replyCountText.setText("\u2022"+"  "  + comment.getKapsuleReplyCommentsList().getList().size() + " Replies");
        } else {
            replyCountText.setText("");
        }

         pinImage = (ImageView) holder.getItemView().findViewById(R.id.pinImage);

        // replyCommentLayout and kPointLive_postComment both refer to the same view id. bind
        // toggles it through kPointLive_postComment.
        replyCommentLayout=(RelativeLayout) holder.getItemView().findViewById(R.id.replyCommentLayout);
        replyCommentsRecyclerView=(RecyclerView) holder.getItemView().findViewById(R.id.replyCommentsRecyclerView);
        kPointLive_postComment=(RelativeLayout) holder.getItemView().findViewById(R.id.replyCommentLayout);
        postCommentImage=(ImageView) holder.getItemView().findViewById(R.id.postCommentButton12);

        final EditText postCommentText=(EditText) holder.getItemView().findViewById(R.id.kpoint_kvf_post_comment_edittext);

        // An empty input only shows a toast. Otherwise the reply is posted with the parent comment
        // id and row position, the input is cleared, the expand flag is flipped so an open panel
        // closes, and the row is rebound. On KPointApiException the error is only logged and the
        // typed text stays in place.
        postCommentImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    String enterComment = postCommentText.getText().toString();
                    if (enterComment.length() > 0) {
                        kvSession.getKapsuleArtifactsManager().postReplyComment(enterComment, comment.getCommentId(), position);
                        postCommentText.setText(null);
                        comment.setExapand(!comment.isExapand());
                        notifyItemChanged(position);
                                                             // This clears focus on the edit text held in the
                                                             // field, which is the last bound row's. If that view
                                                             // had focus, its focus listener reports hasFocus
                                                             // false.
                                                             kpoint_kvf_post_comment_edittext.clearFocus();
                    }else{
                        Toast.makeText(mContext,"Enter the comment",Toast.LENGTH_LONG).show();
                    }
                } catch (KPointApiException e) {
                    e.printStackTrace();
                }
            }
        });

        cancelReply=(TextView) holder.getItemView().findViewById(R.id.cancelReplyComment);

        // Always closes the panel, rather than toggling it, and then rebinds the row.
        cancelReply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    comment.setExapand(false);
                    notifyItemChanged(position);
            }
        });

        replyText=(TextView)holder.getItemView().findViewById(R.id.replyText);

        // Toggles the panel. notifyDataSetChanged then rebinds every row as well as this one.
        replyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comment.setExapand(!comment.isExapand());
                notifyItemChanged(position);
                notifyDataSetChanged();
            }

        });

        // Shows the panel held in the field right away, toggles the flag, hides the soft keyboard
        // using the input's window token, and then rebinds.
        replyCountText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replyCommentLayout.setVisibility(View.VISIBLE);
                mList.get(position).setExapand(!comment.isExapand());
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(postCommentText.getApplicationWindowToken(), 0);
                notifyItemChanged(position);
                notifyDataSetChanged();
            }
        });

        // Called after the fields above are set for this row, because bind reads
        // kPointLive_postComment, replyCountText and pinImage from the adapter fields.
        holder.bind(comment, position);
        // Replaces the click listener set in the holder constructor with one that does nothing, so
        // tapping the row itself has no effect.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        replyCommentsRecyclerView=(RecyclerView)holder.getItemView().findViewById(R.id.replyCommentsRecyclerView);
        replyCommentLayout = (RelativeLayout) holder.getItemView().findViewById(R.id.replyCommentLayout);
        kpoint_kvf_post_comment_edittext=(KeyboardEditText)holder.getItemView().findViewById(R.id.kpoint_kvf_post_comment_edittext);

        // Every focus gain or loss on the reply input is reported to the listener as
        // ArtifactReplyCommentClick, with the comment and the focus state.
        kpoint_kvf_post_comment_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("KAPSULE", "TEST" + hasFocus);
                listener.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactReplyCommentClick, comment, null, hasFocus);
            }
        });
        // A new nested adapter and vertical layout manager are created on every bind, over the
        // comment's reply list. When there is no reply list, the RecyclerView keeps whatever it
        // had before.
        if(comment.getKapsuleReplyCommentsList()!=null) {
            kapsuleCommentReplyList = comment.getKapsuleReplyCommentsList().getList();
            mKapsuleReplyCommentsAdapter = new KapsuleReplyCommentAdapter(mContext, kapsuleCommentReplyList);
            replyCommentsRecyclerView.setAdapter(mKapsuleReplyCommentsAdapter);
            replyCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        }

        // For a downloaded kapsule the reply input, post button and reply link are hidden, which
        // leaves the row read-only.
        if(kvSession.getKapsule().isDownLoaded_flag()){
            kpoint_kvf_post_comment_edittext.setVisibility(View.GONE);
            postCommentImage.setVisibility(View.GONE);
            replyText.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter-level click handler with no behaviour; row interactions go through the listeners set
     * in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CommentViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandCommentView(itemView);
                }
            });
        }

        private void expandCommentView(View view) {

        }

        /**
         * Depends on the adapter fields having just been set for this row by onBindViewHolder.
         * Under collapse-all it also clears the comment's flag, so the panel stays closed after
         * collapsAll(false) until it is toggled again.
         */
        public void bind(KapsuleComment comment, int position) {
            if(isCollapAll == false) {
                boolean expandView = comment.isExapand();
                kPointLive_postComment.setVisibility(expandView ? View.VISIBLE : View.GONE);
                if(!expandView) {
                    // Repeats the same reply label set earlier in onBindViewHolder, and only when
                    // the panel is closed.
                    if(comment.getReply_count() > 0) {
                        replyCountText.setText("\u2022" + "  " + comment.getKapsuleReplyCommentsList().getList().size() + " Replies");
                    }
                }
                if (comment.isPinned()) {
                    pinImage.setVisibility(View.VISIBLE);
                } else {
                    pinImage.setVisibility(View.GONE);
                }
            } else {
                kPointLive_postComment.setVisibility(View.GONE);
                comment.setExapand(false);
            }
        }

        public View getItemView() {
            return this.itemView;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
