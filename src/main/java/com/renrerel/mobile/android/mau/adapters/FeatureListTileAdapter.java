/*
 * RecyclerView adapter that renders featured content tiles. Entries whose type is VIDEO or video
 * are shown as kapsules with a title, the owner name with a rounded letter avatar, a content
 * label, a thumbnail and a formatted duration. Tapping one asks the kapsule list listener to play
 * it. Entries of any other type get a blank tile with no click handler. The manager supplies the
 * application context used to build the avatar.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;

public class FeatureListTileAdapter extends RecyclerView.Adapter<FeatureListTileAdapter.FeatureListTileListHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList<KPointContent> mList;
    private IKPointKapsuleListListener kapsuleListListener;
    private IMauManager mMauMgr;

    public FeatureListTileAdapter(Context context, ArrayList<KPointContent> list, IMauManager mauMgr, IKPointKapsuleListListener kapsuleListListener) {
        this.mContext = context;
        this.mList = list;
        this.kapsuleListListener = kapsuleListListener;
        this.mMauMgr = mauMgr;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureListTileListHolder holder, int position) {
        // Both type constants are tested, so either spelling counts as a video. Such entries must
        // also be Kapsule instances for the cast below.
        if (mList.get(position).getType().equalsType(KPointContent.KPointContentType.VIDEO) ||
                mList.get(position).getType().equalsType(KPointContent.KPointContentType.video)){

            Kapsule kapsule = (Kapsule) mList.get(position);

            holder.displayNameText.setText(kapsule.getDisplayname());
            holder.userNameText.setText(kapsule.getOwner_displayname());

            // A new LetterTileProvider is built on every bind. The owner display name is passed as
            // both arguments, and the tile is drawn at 64 by 64.
            LetterTileProvider tileProvider = new LetterTileProvider(mMauMgr.getApplicationContext());
            Drawable letterTile = tileProvider.getRoundedLetterTile(
                    kapsule.getOwner_displayname(),
                    kapsule.getOwner_displayname(),
                    64, 64);

            // The avatar sits to the left of the owner name, 20 pixels from the text.
            holder.userNameText.setCompoundDrawablesWithIntrinsicBounds(letterTile, null, null, null);
            holder.userNameText.setCompoundDrawablePadding(20);

            // The label defaults to VIDEO and becomes Podcast when the properties map has a
            // podcast key, whatever that key's value.
            holder.contentTypeText.setText("VIDEO");

            if (kapsule.getProperties().containsKey("podcast"))
                holder.contentTypeText.setText("Podcast");

            final ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
            holder.thumbnailView.setImageUrl(kapsule.getThumbnail_url(), imageLoader);
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The published duration is multiplied by 1000 before formatting, so a value of 90 is
            // passed as 90000.
            holder.contentsText.setText(KapsuleViewUtil.getFormattedTime(kapsule.getPublished_duration()*1000));

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the kapsule and the string "dir" are supplied; the other arguments are
                    // nulls, -1 and false.
                    kapsuleListListener.onPlayKapsule(kapsule, "dir", null, -1, null, null, -1, false, -1, null, null);

                }
            });
        } else {
            // Every view the video branch sets is cleared here, including the compound drawable
            // and the click listener. Without this, a recycled holder would keep the previous
            // row's content and handler.
            holder.displayNameText.setText(null);
            holder.userNameText.setText(null);
            holder.userNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.contentTypeText.setText(null);
            holder.thumbnailView.setImageUrl(null, KPointRESTClient.getInstance().getImageLoader());
            holder.contentsText.setText(null);
            holder.getItemView().setOnClickListener(null);
        }





    }

    @NonNull

    @Override
    public FeatureListTileListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vegafeaturetilelayout, parent, false);
        FeatureListTileListHolder vh = new FeatureListTileListHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches the five child views of vegafeaturetilelayout once per row for the bind step.
     */
    public class FeatureListTileListHolder extends RecyclerView.ViewHolder{
        TextView displayNameText;
        TextView userNameText;
        TextView contentTypeText;
        NetworkImageView thumbnailView;
        TextView contentsText;

        public FeatureListTileListHolder(@NonNull View itemView) {
            super(itemView);

            displayNameText = itemView.findViewById(R.id.displayName);
            userNameText = itemView.findViewById(R.id.userDisplayName);
            contentTypeText = itemView.findViewById(R.id.contentType);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            contentsText = itemView.findViewById(R.id.contents);
        }

        public View getItemView(){
            return this.itemView;
        }
    }
}
