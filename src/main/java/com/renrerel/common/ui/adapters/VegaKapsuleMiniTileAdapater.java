/*
 * Binds a list of mixed content items (playlists, channels and videos) to compact tiles in a
 * RecyclerView. onCreateViewHolder inflates the same tile layout for every item. onBindViewHolder
 * checks each item's content type, casts it to the matching class, and fills in the title, owner,
 * thumbnail, count or duration, and a type label. Thumbnails load through the shared image loader
 * of the REST client singleton. Taps on playlists and videos go to the listener given to the
 * constructor, while taps on channels go to the context, which must therefore also implement the
 * playlist tile listener.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.listeners.IPlaylistTileAdapterListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.List;

public class VegaKapsuleMiniTileAdapater extends RecyclerView.Adapter<VegaKapsuleMiniTileAdapater.VegaKapsuleMiniTileHolder> implements View.OnClickListener {

    /**
     * Held by reference and not copied, so getItemCount and binding read the caller's list
     * directly, and edits to it appear once the adapter is notified.
     */
    private List<KPointContent> mList;
    private Context mContext;
    private IMauManager mMauMgr;
    private IKapsuleTileAdapterListener mKapsuleAdapterListener;

    public VegaKapsuleMiniTileAdapater(Context context, List<KPointContent> list, IMauManager kpointMgr, IKapsuleTileAdapterListener listener) {
        mContext = context;
        mList = list;
        mMauMgr = kpointMgr;
        mKapsuleAdapterListener = listener;
    }

    /**
     * Fills a tile for a channel; the duration slot shows the channel's kapsule count multiplied
     * by 1000 and passed to the time formatter, so a count of 5 is passed as 5000.
     */
    private void renderChannel(final Channel channel, VegaKapsuleMiniTileHolder holder) {
        Log.i("TILEDEBUG","CHAnnel");
        holder.titleView.setText(channel.getDisplayName());
        holder.ownerView.setText("-"+channel.getOwner_displayname());
        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbnailView.setImageUrl(channel.getThumbnail_url(), imageLoader);
        holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.durationView.setText(KapsuleViewUtil.getFormattedTime(channel.getKapsule_count() * 1000));
        holder.typeView.setText("Channel");
        // Replaced on every bind so a recycled tile never keeps the handler of the item it showed
        // before; the cast of mContext fails at tap time if the context does not implement
        // IPlaylistTileAdapterListener.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPlaylistTileAdapterListener) mContext).onSelectContent(channel, null);
            }
        });
    }
    /**
     * Same layout as a channel tile, but the label reads Playlists and a tap asks the
     * constructor's listener to play the whole playlist.
     */
    private void renderPlaylist(final Playlist playlist, VegaKapsuleMiniTileHolder holder) {
        holder.titleView.setText(playlist.getDisplayName());
        holder.ownerView.setText("-"+playlist.getOwnerDisplayname());
        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbnailView.setImageUrl(playlist.getThumbnailUrl(), imageLoader);
        holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.durationView.setText(KapsuleViewUtil.getFormattedTime(playlist.getKapsule_count() * 1000));
        holder.typeView.setText("Playlists");
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKapsuleAdapterListener.onPlayPlayList(playlist);
            }
        });
        Log.i("TILEDEBUG","PLAYLIST");
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final VegaKapsuleMiniTileHolder holder, final int position) {
        KPointContent currentContent = mList.get(position);
        // Each type is tested before its cast, so the cast matches the object; an item whose type
        // is none of these four leaves the holder's views as they were last bound.
        if (currentContent.getType().equalsType(KPointContent.KPointContentType.PLAYLIST)) {
            Playlist playlist = (Playlist) currentContent;
            renderPlaylist(playlist, holder);
        } else if (currentContent.getType().equalsType(KPointContent.KPointContentType.CHANNEL)) {
            Channel channel = (Channel) currentContent;
            renderChannel(channel,holder);
        } else if (mList.get(position).getType().equalsType(KPointContent.KPointContentType.VIDEO) ||
                mList.get(position).getType().equalsType(KPointContent.KPointContentType.video)) {
            // Both the VIDEO and the lowercase video constants are shown as a video tile.
            final Kapsule kapsule = (Kapsule) mList.get(position);


    holder.titleView.setText(kapsule.getDisplayname());
            holder.ownerView.setText("-"+kapsule.getOwner_displayname());
            ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
    holder.thumbnailView.setImageUrl(kapsule.getThumbnail_url(), imageLoader);
    holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
    // Published duration is multiplied by 1000 before formatting, so 90 is passed as 90000.
    holder.durationView.setText(KapsuleViewUtil.getFormattedTime(kapsule.getPublished_duration()*1000));
    holder.typeView.setText("Video");
    // The label is first set to Video and overwritten with Podcast only when the properties map
    // holds a podcast key.
    if(kapsule.getProperties().containsKey("podcast")){
        holder.typeView.setText("Podcast");
    }
          holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 // Always plays with index -1 and the Recent list type, whatever list this adapter
                 // shows.
                 mKapsuleAdapterListener.onPlayKapsule(kapsule, -1, BaseKLibUtil.KapsuleListType.Recent);
                }
            });
            }

    }



    @NonNull
    @Override
    public VegaKapsuleMiniTileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, since RecyclerView attaches the view itself; the holder is
        // also stored as the view's tag.
        View view = inflater.inflate(R.layout.vega_kapsule_tile_mini, parent, false);
        VegaKapsuleMiniTileHolder holder = new VegaKapsuleMiniTileHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Caches the five tile views, looked up once when a tile is inflated, so binding does no view
     * lookups.
     */
    public class VegaKapsuleMiniTileHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView ownerView;
        NetworkImageView thumbnailView;
        TextView durationView;
        TextView typeView;
        public VegaKapsuleMiniTileHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.kapsuleName);
            ownerView = itemView.findViewById(R.id.kapsuleUserName);
            typeView = itemView.findViewById(R.id.contentType);
            thumbnailView = itemView.findViewById(R.id.kapsuleThumbnail);
            durationView = itemView.findViewById(R.id.kapsuleVideoDuration);
        }

        public View getItemView(){
            return itemView;
        }
    }
}
