/*
 * Binds a list of mixed content items to tiles in a RecyclerView. onCreateViewHolder inflates one
 * tile layout and wraps it in a holder that looks up its child views once. onBindViewHolder reads
 * each item's type and fills the tile as a playlist, a channel or a video. All three kinds share
 * one holder, so each path shows or hides the buttons it needs. Taps go out through the supplied
 * kapsule tile listener, except a channel tap, which calls the context as a playlist tile
 * listener.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renrerel.common.ui.listeners.IPlaylistTileAdapterListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;

public class VegaKapsuleTileAdapter extends RecyclerView.Adapter<VegaKapsuleTileAdapter.VegaKapsuleTileListHolder> implements View.OnClickListener {
    /**
     * The caller's list is kept by reference, not copied, and must not be null, because
     * getItemCount reads its size. After changing it, the caller must notify the adapter before
     * the tiles show the change.
     */
    private ArrayList<KPointContent> mList;
    private IMauManager mMauMgr;
    /**
     * Receives playlist and kapsule taps and context-menu requests from the tiles.
     */
    private IKapsuleTileAdapterListener mKapsuleAdapterListener;
    /**
     * Used to start the share chooser and, for channel taps, cast to a playlist tile listener.
     */
    private Context mContext;

    public VegaKapsuleTileAdapter(Context context, ArrayList<KPointContent> list, IMauManager mgr, IKapsuleTileAdapterListener listener){
        mContext = context;
        mList = list;
        mMauMgr = mgr;
        mKapsuleAdapterListener = listener;
    }

    /**
     * Fills a tile for a channel. Download and add-to-list are hidden, and share sends the channel
     * URL as plain text through a system chooser.
     */
    private void renderChannel(final Channel channel, final VegaKapsuleTileListHolder contentHolder) {
        Log.i("LAKHAN", "CHAnnel");
        contentHolder.displayNameView.setText(channel.getDisplayName());
        contentHolder.userNameView.setText("-" + channel.getOwner_displayname());

        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        contentHolder.thumbnailView.setImageUrl(channel.getThumbnail_url(), imageLoader);
        contentHolder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

        contentHolder.downloadButton.setVisibility(View.GONE);
        contentHolder.addToListButton.setVisibility(View.GONE);
        contentHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String shareText = channel.getUrl();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Channel share");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

        // The kapsule count is multiplied by 1000 before formatting, so a count of 5 reaches the
        // formatter as 5000.
        contentHolder.durationView.setText( KapsuleViewUtil.getFormattedTime(channel.getKapsule_count() * 1000));
        // The context must implement IPlaylistTileAdapterListener, or the cast inside this click
        // handler throws ClassCastException when the tile is tapped.
        contentHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPlaylistTileAdapterListener)mContext).onSelectContent(channel, null);
            }
        });
    }

    /**
     * Fills a tile for a playlist and hides every action, the plays text and the divider. A tap
     * hands the playlist to onPlayPlayList.
     */
    private void renderPlaylist(final Playlist playlist, VegaKapsuleTileListHolder contentHolder) {
        contentHolder.displayNameView.setText(playlist.getDisplayName());
        contentHolder.userNameView.setText("-" + playlist.getOwnerDisplayname());

        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        contentHolder.thumbnailView.setImageUrl(playlist.getThumbnailUrl(), imageLoader);
        contentHolder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentHolder.downloadButton.setVisibility(View.GONE);
        contentHolder.addToListButton.setVisibility(View.GONE);
        contentHolder.shareButton.setVisibility(View.GONE);
        contentHolder.likeShareLayout.setVisibility(View.GONE);
        contentHolder.playsView.setVisibility(View.GONE);
        contentHolder.divider.setVisibility(View.GONE);

        // As with channels, the count is scaled by 1000 before formatting, so 12 kapsules become
        // 12000.
        contentHolder.durationView.setText( KapsuleViewUtil.getFormattedTime(playlist.getKapsule_count() * 1000));
        contentHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKapsuleAdapterListener.onPlayPlayList(playlist);
            }
        });
        Log.i("LAKHAN", "PLAYLIST");
    }

    @Override
    public int getItemCount() {
        // One tile per list item, with no header or footer rows.
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VegaKapsuleTileListHolder contentHolder, final int position) {
        // The item is cast to its concrete class only after its type is checked, so each cast
        // matches the branch that handles it.
        final KPointContent content = mList.get(position);
        if ( content.getType().equalsType(KPointContent.KPointContentType.PLAYLIST)) {
            renderPlaylist((Playlist) content, contentHolder);
        } else if ( content.getType().equalsType(KPointContent.KPointContentType.CHANNEL)) {
            renderChannel((Channel)content, contentHolder);
        } else if (mList.get(position).getType().equalsType(KPointContent.KPointContentType.VIDEO) || mList.get(position).getType().equalsType(KPointContent.KPointContentType.video)) {
            final Kapsule kapsule = (Kapsule) mList.get(position);

            contentHolder.displayNameView.setText(kapsule.getDisplayname());
            contentHolder.userNameView.setText("-" + kapsule.getOwner_displayname());

            ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
            contentHolder.thumbnailView.setImageUrl(kapsule.getThumbnail_url(), imageLoader);
            contentHolder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

            // A published duration of 90 is passed on as 90000.
            contentHolder.durationView.setText(KapsuleViewUtil.getFormattedTime(kapsule.getPublished_duration() * 1000));
            contentHolder.playsView.setText(kapsule.getView_count() + " Plays " + kapsule.getLike_count() + " Likes");
            // Holders are reused across positions, so views that the playlist path hid are made
            // visible again here.
            contentHolder.playsView.setVisibility(View.VISIBLE);
            contentHolder.shareButton.setVisibility(View.VISIBLE);
            contentHolder.likeShareLayout.setVisibility(View.VISIBLE);
            contentHolder.divider.setVisibility(View.VISIBLE);
            contentHolder.addToListButton.setVisibility(View.VISIBLE);
            // The download button opens the context menu with this item's adapter position.
            contentHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mKapsuleAdapterListener.onShowContextMenu(view, kapsule, null, null, false, position);
                }
            });
            // Each step is null-checked, so a missing properties map or a missing hlsonly key
            // hides the button instead of throwing. Download shows only when hlsonly reads "true"
            // and the kapsule can be viewed in the app.
            if (kapsule.getProperties() != null && kapsule.getProperties().get("hlsonly") != null
                    && kapsule.getProperties().get("hlsonly").toString().equals("true") && kapsule.isKapsuleViewSupportedInApp()) {
                contentHolder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                contentHolder.downloadButton.setVisibility(View.GONE);
            }
            contentHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share opens the same context menu but passes -1 instead of the adapter
                    // position.
                    mKapsuleAdapterListener.onShowContextMenu(view, kapsule, null, null, false, -1);
                }
            });

            contentHolder.addToListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mKapsuleAdapterListener.onShowContextMenu(view, kapsule, null, null, false, position);
                }
            });
            contentHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tile tap plays the kapsule with index -1 under the Recent list type.
                    mKapsuleAdapterListener.onPlayKapsule(kapsule, -1, BaseKLibUtil.KapsuleListType.Recent );
                }
            });
        }
    }

    @NonNull
    @Override
    public VegaKapsuleTileListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vegakapsuletilelayout, parent, false);
        VegaKapsuleTileListHolder contentLayoutHolder = new VegaKapsuleTileListHolder(view);
        // The tag lets code that holds only the view get back its holder.
        view.setTag(contentLayoutHolder);
        return contentLayoutHolder;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. Child views are
     * found once here rather than on every bind.
     */
    public class VegaKapsuleTileListHolder extends RecyclerView.ViewHolder {
        TextView displayNameView;
        TextView userNameView;
        TextView playsView;
        NetworkImageView thumbnailView;
        TextView durationView;
        ImageView shareButton;
        ImageButton downloadButton;
        ImageButton addToListButton;
        LinearLayout likeShareLayout;
        View divider;

        public VegaKapsuleTileListHolder(@NonNull View itemView) {
            super(itemView);
            displayNameView = itemView.findViewById(R.id.displayName);
            userNameView = itemView.findViewById(R.id.userDisplayName);
            playsView = itemView.findViewById(R.id.kapsulePlayTextView);
            thumbnailView = itemView.findViewById(R.id.kapsuleThumbnail);
            durationView = itemView.findViewById(R.id.contents);

            shareButton = itemView.findViewById(R.id.kapsule_tile_action_share);
            downloadButton = itemView.findViewById(R.id.kpoint_action_download);
            addToListButton = itemView.findViewById(R.id.addToListImageButton);
            likeShareLayout = itemView.findViewById(R.id.like_share_downloadLayout);
            divider = itemView.findViewById(R.id.view5);
        }

        /**
         * The render methods use this to attach the whole-tile click handler.
         */
        public View getItemView() {
            return itemView;
        }
    }
}
