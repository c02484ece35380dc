/*
 * Shows a list of Topics as RecyclerView rows: each row displays the topic's tag and is styled by
 * its selected flag. Tapping a row's text sends the tag, the position and false to the
 * OnTopicSelect callback. The adapter never changes a topic's selected flag itself, so the caller
 * must update the Topics and refresh the adapter for a tap to change how a row looks.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.OnTopicSelect;

import java.util.ArrayList;

public class PopularTopicAdapter extends RecyclerView.Adapter<PopularTopicAdapter.TopicViewHolder> implements View.OnClickListener
{

    private Context mContext;
    private ArrayList<Topics> mList;
    private OnTopicSelect onTopicSelect;

    public PopularTopicAdapter(Context mContext, ArrayList<Topics> mList, OnTopicSelect onTopicSelect) {
        this.mContext = mContext;
        // The list is kept by reference, so later changes to it appear after the adapter is
        // notified.
        this.mList = mList;
        this.onTopicSelect = onTopicSelect;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(@NonNull final TopicViewHolder holder, final int position)
    {
        holder.topicText.setText(mList.get(position).getTag());

        // Both branches set the text colour and the background, so a recycled row never keeps the
        // previous row's styling.
        if (mList.get(position).isSelected())
        {
            holder.topicText.setTextColor(0xFFFFFFFF);
            holder.container.setBackground( mContext.getResources().getDrawable(R.drawable.topic_selected_drawable));
        }else
        {
            holder.topicText.setTextColor(0xFF000000);
            holder.container.setBackground( mContext.getResources().getDrawable(R.drawable.add_interest_topic_list));
        }

        // A new listener is attached on every bind and captures the position from that bind, so
        // the position reported is the one the row was last bound at.
        holder.topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTopicSelect.onTopicSelected(mList.get(position).getTag(), position, false);
            }
        });
    }

    @Override
    @NonNull
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.add_interest_topic_list, parent, false);

        TopicViewHolder vh = new TopicViewHolder(row);
        // The holder is also stored as the row's tag, so code holding only the row can reach its
        // views.
        row.setTag(vh);

        return vh;
    }

    /**
     * The TopicViewHolder class keeps the view elements that are repeated per row.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder
    {

         TextView topicText;
         LinearLayout container;
        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);

            topicText = (TextView) itemView.findViewById(R.id.topicText);
            container = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }

        public View getItemView() {
            return itemView;
        }
    }
}
