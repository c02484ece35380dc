/*
 * Shows each quiz score as a row with an animated two-slice pie chart, a title-cased quiz name and
 * a correct/total score line. getView inflates a row only when no recycled view is passed in, and
 * caches the chart, text views and both slices in a tag. It then sets the slices' goal values from
 * the score's percentage and starts the chart animation. After reset clears the context and the
 * list, getCount reports no rows.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrerel.android.baseklib.graph.PieGraph;
import com.renrerel.android.baseklib.graph.PieSlice;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuizScore;
import com.renrerel.android.kapsule.view.ui.R;

import java.util.ArrayList;
import java.util.List;

public class EndScreenQuizResultAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list with the caller's list, which may be null.
     */
    private List<KapsuleQuizScore>  mQuizScoreList = new ArrayList<KapsuleQuizScore>();
    private Context                 mContext;

    /**
     * Held in the row's tag so a recycled row reuses its views and the two slices that were added
     * to its graph once.
     */
    private static class ViewHolder{

        PieGraph graph;
        TextView nameView;
        TextView scoreView;
        PieSlice greenSlice;
        PieSlice greySlice;

    }

    public EndScreenQuizResultAdapter(Context context, List<KapsuleQuizScore> quizScoreList){

        this.mContext           = context;
        this.mQuizScoreList     = quizScoreList;

    }

    @Override
    public int getCount() {

        // A null list, for example after reset, gives zero rows, so the list does not call
        // getView.
        if(mQuizScoreList == null)
            return 0;
        else
            return mQuizScoreList.size();
    }

    @Override
    public Object getItem(int position) {

        if(mQuizScoreList == null)
            return null;
        else
            return mQuizScoreList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View         ev = convertView;
        ViewHolder   vh = null;

        // With no recycled view, the row is inflated and its slices are added to the graph here
        // only. Each graph therefore holds exactly these two slices however often the row is
        // reused.
        if (ev == null)
        {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ev = inflater.inflate(R.layout.kpoint_quiz_result_item, parent, false);

            // Create the ViewHolder object
            vh      = new ViewHolder();

            vh.graph       = (PieGraph) ev.findViewById(R.id.pieChart);
            vh.nameView    = (TextView) ev.findViewById(R.id.pie_quiz_name);
            vh.scoreView   = (TextView) ev.findViewById(R.id.pie_quiz_score);

            vh.greenSlice  = new PieSlice();
            vh.greySlice   = new PieSlice();

            vh.graph.addSlice(vh.greenSlice);
            vh.graph.addSlice(vh.greySlice);

            ev.setTag(vh);
        }
        else
        {
            // A recycled row brings back its holder from setTag, and the goal values of its
            // existing slices are overwritten below.
            vh       = (ViewHolder) ev.getTag();
        }

        TypefaceManager tfm         = TypefaceManager.getInstance(mContext.getAssets());
        Typeface        rL          = tfm.getRobotoLight();

        KapsuleQuizScore kapsuleQuizScore   = mQuizScoreList.get(position);

        vh.graph.setDuration(1000);
        vh.graph.setInterpolator(new AccelerateDecelerateInterpolator());

        vh.graph.setAnimationListener(getAnimationListener());

        // The green slice takes the score percentage and the grey slice takes the rest, so the two
        // goal values total 100. For example, 72.5 gives green 72.5 and grey 27.5.
        vh.greenSlice.setColor(mContext.getResources().getColor(R.color.quiz_score_green));
        vh.greenSlice.setGoalValue((float)kapsuleQuizScore.getPercentage());

        // At exactly 100 the grey goal is set straight to 0, the same value that 100 minus 100
        // would give. Both branches use the same grey colour.
        if(kapsuleQuizScore.getPercentage() != 100.00d) {
            vh.greySlice.setColor(mContext.getResources().getColor(R.color.light_text_color));
            vh.greySlice.setGoalValue((float) (100.00d - kapsuleQuizScore.getPercentage()));
        }
        else{
            vh.greySlice.setColor(mContext.getResources().getColor(R.color.light_text_color));
            vh.greySlice.setGoalValue(0.00f);
        }

        // This runs after both goal values are set, so the animation heads to this row's score
        // even on a recycled row.
        vh.graph.animateToGoalValues();

        vh.graph.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {

            @Override
            public void onClick(int index) {
            }

        });

        vh.scoreView.setTypeface(rL);
        vh.nameView.setTypeface(rL);

        // For example, 7 correct of 10 gives "Score : 7/10".
        vh.scoreView.setText("Score : " + kapsuleQuizScore.getCorrect()+"/"+kapsuleQuizScore.getTotal());

        vh.nameView.setText(BaseKLibUtil.toTitleCase(kapsuleQuizScore.getTitle()));

        return ev;

    }

    /**
     * Drops the context and list references. Afterwards getCount returns 0 and getItem returns
     * null.
     */
    public void reset() {

        this.mContext        = null;

        this.mQuizScoreList     = null;

    }

    /**
     * Targets the Animator API level. A new listener is built on each getView call, and it only
     * logs when an animation ends or is cancelled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Animator.AnimatorListener getAnimationListener() {

        return new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("piefrag", "anim end");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("piefrag", "anim cancel");

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        };

    }

}
