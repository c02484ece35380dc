/*
 * Renders one tile per UploadStatus in kapTileList with a title, a video thumbnail, the user's
 * name, a status line and a percent, plus pause/resume and stop controls. The status string drives
 * the state: "paused" shows the play icon and "Upload paused", and any other value shows the pause
 * icon and "Uploading...". Pause taps flip the status between "paused" and "wait" on the shared
 * UploadStatus object and tell UploadStatusListener to pause or resume; stop taps ask it to
 * cancel. An item at 100 percent ends as a completed tile with its controls hidden.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.UploadStatus;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.UploadStatusListener;

import java.util.List;

public class UploadStatusAdpater extends RecyclerView.Adapter<UploadStatusAdpater.UploadStatusHolder>{

    /**
     * Supplies the user whose display name is shown on every tile.
     */
    private KPointConfig config;
    /**
     * Mutated in place by the pause handlers, which rewrite each item's status string.
     */
    private List<UploadStatus> kapTileList;
    private UploadStatusListener uploadStatusListener;

    public UploadStatusAdpater(KPointConfig config, List<UploadStatus> kapTileList, UploadStatusListener uploadStatusListener) {
        this.config = config;
        this.kapTileList = kapTileList;
        this.uploadStatusListener = uploadStatusListener;
    }

    public class UploadStatusHolder extends RecyclerView.ViewHolder {
        TextView titleText, statusText, percentText, userNameText;
        CardView imageCard, pauseCard, stopCard;
        ImageView thumbnailImage, pauseImage, stopImage;

        public UploadStatusHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.uploadStatusTitle);
            statusText = itemView.findViewById(R.id.uploadStatusTextView);
            percentText = itemView.findViewById(R.id.uploadPercentTextView);
            imageCard = itemView.findViewById(R.id.imageCardView);
            thumbnailImage = itemView.findViewById(R.id.uploadStatusImageView);
            userNameText = itemView.findViewById(R.id.userName);
            pauseCard = itemView.findViewById(R.id.pauseUploadingCardView);
            stopCard = itemView.findViewById(R.id.stopUploadingCardView);
            pauseImage = itemView.findViewById(R.id.pauseUploadingImageVIew);
            stopImage = itemView.findViewById(R.id.stopUploadingImageView);
        }
    }

    @Override
    public int getItemCount() {
        return kapTileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UploadStatusAdpater.UploadStatusHolder holder, int position) {

        holder.titleText.setText(kapTileList.get(position).getTitle());
        // Controls are made visible again on each bind because a recycled holder may have had them
        // hidden by the completed branch at the end of this method.
        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.imageCard.setVisibility(View.GONE);
        holder.pauseCard.setVisibility(View.VISIBLE);
        holder.stopCard.setVisibility(View.VISIBLE);
        holder.userNameText.setText(config.getUser().getDisplayname());

        // The thumbnail is built from the upload path on every bind, with no caching.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(kapTileList.get(position).getUploadPath(), 2);
        holder.thumbnailImage.setImageBitmap(thumbnail);

        // Any status other than exactly "paused" (matched case-sensitively by equals) counts as
        // uploading, including "wait".
        if (kapTileList.get(position).getStatus().equals("paused")) {
            holder.statusText.setText("Upload paused");
            holder.percentText.setText("• " + kapTileList.get(position).getUploadPercent() + "%");
            holder.pauseImage.setBackgroundResource(R.drawable.ic_play);
        } else {
            holder.statusText.setText("Uploading...");
            holder.pauseImage.setBackgroundResource(R.drawable.ic_pause_circle);
            holder.percentText.setText("• " + kapTileList.get(position).getUploadPercent() + "%");
        }

        // The pause icon and its card carry the same toggle, so either tap target works.
        holder.pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming sets the status to "wait"; since that is not "paused", the next tap on
                // either target pauses again.
                if (kapTileList.get(position).getStatus().equals("paused") ) {
                    // The icon changes at once, but only the pause branch rewrites the status
                    // text; the rest of the tile waits for the next bind.
                    holder.pauseImage.setBackgroundResource(R.drawable.ic_pause_circle);
                    uploadStatusListener.onResumeUploadSelected(kapTileList.get(position));
                    kapTileList.get(position).setStatus("wait");
                } else {
                    holder.pauseImage.setBackgroundResource(R.drawable.ic_play);
                    uploadStatusListener.onPausedUploadSelected(kapTileList.get(position));
                    kapTileList.get(position).setStatus("paused");
                    holder.statusText.setText("Upload Paused");
                }
            }
        });

        holder.pauseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kapTileList.get(position).getStatus().equals("paused") ) {
                    holder.pauseImage.setBackgroundResource(R.drawable.ic_pause_circle);
                    uploadStatusListener.onResumeUploadSelected(kapTileList.get(position));
                    kapTileList.get(position).setStatus("wait");
                } else {
                    holder.pauseImage.setBackgroundResource(R.drawable.ic_play);
                    uploadStatusListener.onPausedUploadSelected(kapTileList.get(position));
                    kapTileList.get(position).setStatus("paused");
                    holder.statusText.setText("Upload Paused");
                }
            }
        });

        // Cancel hands over both the item and the position captured at bind time; the adapter
        // itself removes nothing from the list.
        holder.stopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadStatusListener.onCancelUploadSelected(kapTileList.get(position), position);
            }
        });

        holder.stopCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadStatusListener.onCancelUploadSelected(kapTileList.get(position), position);
            }
        });

        if (kapTileList.get(position).getStatus().equals("paused")) {
            holder.pauseImage.setBackgroundResource(R.drawable.ic_play);
        }
        // Checked last so that a finished upload overrides the status text set above: at 100 the
        // tile reads "Uploaded Successfully." with pause, stop and percent hidden, while at 99 it
        // still shows the controls and "• 99%".
        if (kapTileList.get(position).getUploadPercent() == 100) {
            holder.statusText.setText("Uploaded Successfully.");
            holder.stopCard.setVisibility(View.GONE);
            holder.pauseCard.setVisibility(View.GONE);
            holder.percentText.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public UploadStatusAdpater.UploadStatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, and the holder is also stored as the view's
        // tag.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_status_tile, parent, false);
        UploadStatusAdpater.UploadStatusHolder itemRowHolder = new UploadStatusAdpater.UploadStatusHolder(view);
        view.setTag(itemRowHolder);
        return itemRowHolder;
    }
}
