/*
 * Lists topics as plain text rows showing each Topics tag, and reports a tapped tag with its
 * position to OnTopicSelect, passing false as the third argument. The holder caches no views, so
 * each bind looks up the text view by id inside the row.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.OnTopicSelect;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.AddTopicViewHolder> implements View.OnClickListener {

    /**
     * Reassigned on every bind to the row being bound, so afterwards it refers only to the last
     * row bound.
     */
    TextView topicTextView;
    private Context mContext;
    private ArrayList<Topics> mList;
    private OnTopicSelect onTopicSelect;

    public TopicListAdapter(Context context, ArrayList<Topics> topicsArrayList, OnTopicSelect listener) {
        mContext = context;
        mList = topicsArrayList;
        onTopicSelect = listener;
    }

    public class AddTopicViewHolder extends RecyclerView.ViewHolder {

        public AddTopicViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AddTopicViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Looked up on each bind because AddTopicViewHolder keeps no view references.
        topicTextView = (TextView) holder.itemView.findViewById(R.id.topicText);
        topicTextView.setText(mList.get(position).getTag());

        topicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag again at click time, using the position captured when this row was
                // bound.
                onTopicSelect.onTopicSelected(mList.get(position).getTag(), position, false);
            }
        });
    }

    @NonNull
    @Override
    public AddTopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_list_item, parent, false);
        AddTopicViewHolder channelListHolder = new AddTopicViewHolder(view);
        view.setTag(channelListHolder);
        return channelListHolder;
    }
}
