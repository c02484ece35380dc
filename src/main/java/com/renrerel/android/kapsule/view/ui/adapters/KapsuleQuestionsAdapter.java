/*
 * Binds a list of KapsuleQuestion objects into rows showing the formatted offset, the asker's
 * name, the question text and, when present, the answer and the answerer's name. Rows alternate
 * light gray and white by position. A row tap reports the row position to the listener as an
 * ArtifactQuestion click, and does nothing once reset has cleared the listener.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;

import java.util.List;

public class KapsuleQuestionsAdapter extends RecyclerView.Adapter<KapsuleQuestionsAdapter.QuestionViewHolder>
{

    private Context mContext;
    private List<KapsuleQuestion> mList;
    private IOnKapsuleVismarkClickedListener listener;

    /**
     * Keeps the caller's list by reference; changes to it show up after a notify call.
     */
    public KapsuleQuestionsAdapter(Context context, IOnKapsuleVismarkClickedListener listener, List<KapsuleQuestion> questionList) {
        this.mContext = context;
        this.listener = listener;
        this.mList = questionList;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow rows rather than particular questions.
        return position;
    }

    /**
     * Clears the listener too. Click handlers already attached check for null and ignore taps
     * after this.
     */
    public void reset(){
        mContext = null;
        mList = null;
        listener = null;
    }

    public void setContext(Context context){
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list, for example after reset, counts as empty.
        if(mList == null){
            return 0;
        }
        else{
            return mList.size();
        }
    }

    @Override
    public KapsuleQuestionsAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kpoint_kv_questions_view, parent, false);
        QuestionViewHolder vh = new QuestionViewHolder(view);
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(KapsuleQuestionsAdapter.QuestionViewHolder holder, final int position) {

        // Even positions get light gray and odd positions white. The colour is set on every bind
        // because recycled views keep their last background.
        if((position % 2) == 0){
            holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.lightestgray));
        }
        else {
            holder.getItemView().setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        Typeface robotoLightFace = TypefaceManager.getInstance(mContext.getAssets()).getRobotoLight();
        KapsuleQuestion question = mList.get(position);
        // The relative offset is turned into display text by KapsuleViewUtil.getFormattedTime
        // before it is shown.
        String rel_offset = KapsuleViewUtil.getFormattedTime(question.getRel_offset());
        TextView relOffsetTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_rel_offset);
        relOffsetTextView.setText(rel_offset);
        relOffsetTextView.setTypeface(robotoLightFace);

        String displayname = question.getDisplayname();
        if(displayname != null) {
            TextView displayNameTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_display_name);
            displayNameTextView.setTypeface(robotoLightFace);
            displayNameTextView.setText(displayname);

        }
        String qText = question.getText();
        if(qText != null) {
            TextView questionTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_questions_text);
            questionTextView.setTypeface(robotoLightFace);
            questionTextView.setText(qText);
        }

        String answer = question.getAnswer();

        // An answer counts as present unless it is null or the literal text "null". Otherwise both
        // answer views are hidden so a recycled row shows no stale answer.
        if(answer != null && !answer.equals("null")) {
            TextView answerTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_answered_text);
            answerTextView.setTypeface(robotoLightFace);
            answerTextView.setText(answer);
            answerTextView.setVisibility(View.VISIBLE);

            String ansDisplayname = question.getAns_displayname();
            if(ansDisplayname != null) {
                TextView ansDisplayNameTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_answered_display_name);
                ansDisplayNameTextView.setTypeface(robotoLightFace);
                ansDisplayNameTextView.setText(ansDisplayname);
                ansDisplayNameTextView.setVisibility(View.VISIBLE);
            }
        } else {
           TextView ansDisplayNameTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_answered_display_name);
            ansDisplayNameTextView.setVisibility(View.GONE);

            TextView answerTextView = (TextView) holder.getItemView().findViewById(R.id.kpoint_ka_question_answered_text);
            answerTextView.setVisibility(View.GONE);

        }

        //implement setOnItemClickListener event on item view.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null after reset, in which case the tap is ignored.
                if(listener == null){
                    return;
                }
                // Only the position and type are passed, with null for the object, so the receiver
                // must look the question up by position.
                listener.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuestion, null, null, false);
            }
        });
    }



    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public QuestionViewHolder(View view) {
            super(view);
        }

        public View getItemView() {
            return this.itemView;
        }

    }
}
