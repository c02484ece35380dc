/*
 * Binds a list of KPointContent items to tile views showing title, owner and thumbnail. Items
 * typed as playlists are read as Playlist and every other item as Kapsule, and a tap on a tile
 * calls the matching play method of the listener. Thumbnails load through the shared image loader
 * of KPointRESTClient. reset drops all held references, after which the adapter reports no items.
 */
package com.renrerel.android.baseklib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.R;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.List;

/**
 * Tiles of the related kapsules shown on the end screen of the kapsule view.
 */
public class RelatedKapsuleAdapter extends RecyclerView.Adapter<RelatedKapsuleAdapter.RelatedKapsuleViewHolder> {

    private Context mContext;
    private KPointConfig mKPointConfig;
    private IKapsuleTileAdapterListener mKapsuleAdapterListener;
    private List<KPointContent> mContentList;

    public RelatedKapsuleAdapter(Context context, KPointConfig kPointConfig, IKapsuleTileAdapterListener adapterListener,
                                 List<KPointContent> contents) {
        mContext = context;
        mKPointConfig = kPointConfig;
        mKapsuleAdapterListener = adapterListener;
        mContentList = contents;
    }

    @Override
    public RelatedKapsuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kpoint_related_kapsule_tile, parent, false);
        return new RelatedKapsuleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RelatedKapsuleViewHolder holder, final int position) {
        KPointContent content = mContentList.get(position);
        // A null type does not count as a playlist, so such an item goes down the Kapsule path.
        if (content.getType() != null && content.getType().equalsType(KPointContent.KPointContentType.PLAYLIST)) {
            final Playlist playlist = (Playlist) content;
            holder.titleView.setText(playlist.getDisplayName());
            holder.authorView.setText(playlist.getOwnerDisplayname());
            holder.thumbImage.setImageUrl(playlist.getThumbnailUrl(), KPointRESTClient.getInstance().getImageLoader());
            // Holders are reused, so each bind must set its own listener to replace the one from
            // the previous item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKapsuleAdapterListener.onPlayPlayList(playlist);
                }
            });
            // Returning here keeps the Kapsule binding below from overwriting the playlist tile.
            return;
        }
        final Kapsule kapsule = (Kapsule) content;
        holder.titleView.setText(kapsule.getDisplayname());
        holder.authorView.setText(kapsule.getOwner_displayname());
        holder.thumbImage.setImageUrl(kapsule.getThumbnail_url(), KPointRESTClient.getInstance().getImageLoader());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, together with the Related list type.
                mKapsuleAdapterListener.onPlayKapsule(kapsule, position, BaseKLibUtil.KapsuleListType.Related);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as after reset, counts as empty.
        return (null == mContentList ? 0 : mContentList.size());
    }

    /**
     * Drops the context, config, listener and list so the adapter no longer holds them;
     * getItemCount then returns 0.
     */
    public void reset() {
        mContext = null;
        mKPointConfig = null;
        mKapsuleAdapterListener = null;
        mContentList = null;
    }

    public static class RelatedKapsuleViewHolder extends RecyclerView.ViewHolder {
        protected NetworkImageView thumbImage;
        protected TextView titleView;
        protected TextView authorView;

        public RelatedKapsuleViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so each bind only sets their contents.
            thumbImage = (NetworkImageView) itemView.findViewById(R.id.related_kapsule_tile_thumb_image);
            titleView = (TextView) itemView.findViewById(R.id.related_kapsule_tile_title);
            authorView = (TextView) itemView.findViewById(R.id.related_kapsule_tile_author);
        }
    }
}
