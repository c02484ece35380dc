/*
 * Lists channels as tappable topic chips, showing each Channel's display name in white on a blue
 * background when isSelected is true, and in black on a grey-bordered background otherwise. A tap
 * reports the name and position to OnTopicSelect with true as the third argument. The adapter
 * never changes isSelected itself, so the highlight only changes when the list is updated and
 * rebound.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.OnTopicSelect;

import java.util.ArrayList;

public class SubscribeChannelListAdapter extends RecyclerView.Adapter<SubscribeChannelListAdapter.SubscribeChannelListHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Shared with the caller; getItemCount and each bind read it directly, so outside changes show
     * after a notify call.
     */
    private ArrayList<Channel> mList;
    private OnTopicSelect onTopicSelect;

    public SubscribeChannelListAdapter(Context context, ArrayList<Channel> channelArrayList, OnTopicSelect listener) {
        mContext = context;
        mList = channelArrayList;
        onTopicSelect = listener;
    }

    public class SubscribeChannelListHolder extends RecyclerView.ViewHolder {
        TextView topicText;
        LinearLayout topicLayout;

        public SubscribeChannelListHolder(@NonNull View itemView) {
            super(itemView);
            topicText = itemView.findViewById(R.id.topicText);
            topicLayout = itemView.findViewById(R.id.linearLayout);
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
    public void onBindViewHolder(@NonNull SubscribeChannelListHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.topicText.setText(mList.get(position).getDisplayName());

        // Both branches set the colour and the background so that a recycled chip never keeps the
        // previous row's look.
        if(mList.get(position).isSelected()) {
            holder.topicText.setTextColor(Color.WHITE);
            holder.topicLayout.setBackground(mContext.getResources().getDrawable(R.drawable.add_interest_button_layout_blue));
        } else {
            holder.topicText.setTextColor(Color.BLACK);
            holder.topicLayout.setBackground(mContext.getResources().getDrawable(R.drawable.round_with_grey_border));
        }

        // Only the text view is clickable, and the position captured here is the one from this
        // bind.
        holder.topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as the third argument, where TopicListAdapter passes false to the
                // same callback.
                onTopicSelect.onTopicSelected(mList.get(position).getDisplayName(), position, true);
            }
        });
    }

    @NonNull
    @Override
    public SubscribeChannelListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_list_layout, parent, false);
        SubscribeChannelListHolder channelListHolder = new SubscribeChannelListHolder(view);
        view.setTag(channelListHolder);
        return channelListHolder;
    }
}
