/*
 * Shows content items as thumbnail tiles in a RecyclerView. Each row inflates the end-of-playlist
 * layout. For video-type items, the item is bound as a Kapsule: its thumbnail URL loads through
 * the shared Volley image loader, and a "next" label appears when the item is flagged as next in
 * the playlist. The holder keeps the label and image views, so binding does no view lookups.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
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
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.List;

/**
 * Adapter for the video tiles shown in the recycler view when a video in a playlist ends.
 */

public class PlaylistVideoEndAdapter extends RecyclerView.Adapter<PlaylistVideoEndAdapter.EndHolder>
        implements View.OnClickListener {

    private Context mContext;
    /**
     * The list reference is stored as given and read live by the item count and binding, so it
     * must be non-null.
     */
    private List<KPointContent> mList;
    private IMauManager mMauMgr;
    private IKapsuleTileAdapterListener mKapsuleAdapterListener;

    public PlaylistVideoEndAdapter(Context Context, List<KPointContent> list, IMauManager mauMgr,
                                   IKapsuleTileAdapterListener listener) {
        mContext = Context;
        mList   = list;
        mMauMgr = mauMgr;
        mKapsuleAdapterListener = listener;

    }



    @NonNull
    @Override
    public EndHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_end_in_playlist, parent, false);
        EndHolder holder = new EndHolder(itemView);

        // Tagging the row with its holder lets code that only has the View reach the holder.
        itemView.setTag(holder);



        return holder;

    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EndHolder holder, int position) {
        KPointContent content = mList.get(position);

        // The upper-case and lower-case type constants both count as video; any other type leaves
        // the holder's views untouched.
        if(mList.get(position).getType().equalsType(KPointContent.KPointContentType.VIDEO) || mList.get(position).getType().equalsType(KPointContent.KPointContentType.video))
        {
            // The cast relies on every video-typed item being a Kapsule; otherwise it throws
            // ClassCastException.
            Kapsule kapsule = (Kapsule)mList.get(position);
            ImageLoader imagesLoader = KPointRESTClient.getInstance().getImageLoader();
            // NetworkImageView fetches the image through the loader owned by the REST client
            // singleton.
            holder.thumbnailView.setImageUrl(kapsule.getThumbnail_url(),imagesLoader);
            holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Binding only ever switches this label to VISIBLE.
            if(kapsule.isNextInPlaylist())
                holder.nextTextView.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Holds the two child views, looked up once when the row is inflated.
     */
    public class EndHolder extends RecyclerView.ViewHolder
    {




        TextView nextTextView;
        NetworkImageView thumbnailView;


        public EndHolder(@NonNull final View itemView) {
            super(itemView);

            nextTextView = (TextView) itemView.findViewById(R.id.nextText);
            thumbnailView = (NetworkImageView) itemView.findViewById(R.id.kapsuleThumbnail);
        }
        public View getItemView() {

            return itemView;
        }



    }
}
