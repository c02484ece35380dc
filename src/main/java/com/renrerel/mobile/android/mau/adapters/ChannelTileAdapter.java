/*
 * RecyclerView adapter that shows channels as tiles with a name, subscriber count, thumbnail and
 * subscribe button, and forwards subscribe taps to the listener given at construction. The
 * constructor stores the caller's list itself, so later changes the caller makes to that list
 * appear only after the adapter is notified.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.ChannelTileListeners;

import java.util.ArrayList;

public class ChannelTileAdapter extends RecyclerView.Adapter<ChannelTileAdapter.ChannelTileListHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList<Channel> mList;
    private ChannelTileListeners channelTileListeners;

    public ChannelTileAdapter(Context context, ArrayList<Channel> list, ChannelTileListeners channelTileListeners) {
        this.mContext = context;
        this.mList = list;
        this.channelTileListeners = channelTileListeners;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelTileListHolder holder, int position) {
        holder.nameText.setText(mList.get(position).getDisplayName());
        // The count is joined to a fixed suffix, so 12 becomes "12 Subscribers".
        holder.subscriberCountText.setText(mList.get(position).getMemberCount()+" Subscribers");
        // The thumbnail URL is fetched through the Volley image loader of the REST client
        // singleton.
        final ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbnailView.setImageUrl(mList.get(position).getThumbnail_url(), imageLoader);

        if (mList.get(position).isSubscribed()){
            holder.subscribeButton.setText("Subscribed!");
        }
        else{
            holder.subscribeButton.setText("Subscribe");
        }
        // The handler keeps the position from this bind and re-checks that channel when tapped. An
        // already subscribed channel produces no callback; an unsubscribed one calls
        // onSubscribeChannel with its name and index.
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mList.get(position).isSubscribed())
                    channelTileListeners.onSubscribeChannel(mList.get(position).getName(), position, true);
            }
        });
    }

    @NonNull

    @Override
    public ChannelTileListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_tile, parent, false);
        ChannelTileListHolder vh = new ChannelTileListHolder(v);
        // Tagging the row view with its holder lets code that has only the View reach the holder.
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the four child views of channel_list_tile, looked up once per row so that binding does
     * not repeat findViewById.
     */
    public class ChannelTileListHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView subscriberCountText;
        TextView subscribeButton;
        NetworkImageView thumbnailView;

        public ChannelTileListHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.channelName);
            subscriberCountText = itemView.findViewById(R.id.channelSubscribeCount);
            subscribeButton = itemView.findViewById(R.id.channelSubscribeButton);
            thumbnailView = itemView.findViewById(R.id.channelThumbnail);
        }

        public View getItemView(){
            return this.itemView;
        }
    }
}
