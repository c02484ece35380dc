/*
 * RecyclerView adapter that lists downloaded or downloading videos. For each row it looks up the
 * ExoPlayer download by kapsule id to choose the status text, the progress figure and which of the
 * pause, stop and more-option cards to show. Taps on those controls go to the download listener. A
 * tap on a completed row goes to the kapsule listener for playback, and other rows show a wait
 * dialog. The static getFileSize formats byte counts, and the settings manager's expiry interval
 * turns a completed download's timestamp into an expiry warning.
 */
package com.renrerel.mobile.android.mau.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.DownloadListListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadListHolder> {

    private Context context;
    private List<KPointContent> kapTileList;
    private DownloadListListener downloadListListener;
    private IKapsuleTileAdapterListener iKapsuleTileAdapterListener;
    private IMauManager mauMgr;

    public DownloadListAdapter( Context context, List<KPointContent> kapTileList,IMauManager mauMgr, DownloadListListener downloadListListener, IKapsuleTileAdapterListener iKapsuleTileAdapterListener) {
        this.context = context;
        this.kapTileList = kapTileList;
        this.downloadListListener = downloadListListener;
        this.iKapsuleTileAdapterListener = iKapsuleTileAdapterListener;
        this. mauMgr= mauMgr;
    }

    /**
     * Picks the 1024-based unit from log base 1024 of the size and prints at most one decimal. For
     * example, 500 gives "500 B" and 1536 gives a ratio of about 1.06, index 1 and "1.5 KB". Sizes
     * of zero or below return a bare "0", which the queued branch compares against.
     */
    public static String getFileSize(long size){
        if (size <= 0)
            return "0";

        final String[] suffixes = new String[] { "B", "KB", "MB", "GB", "TB" };

        // For a positive ratio the int cast acts as a floor, so 1023 stays in B and 1024 moves to
        // KB.
        int suffixesIndex = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, suffixesIndex)) + " " + suffixes[suffixesIndex];
    }

    @Override
    public int getItemCount() {
        return kapTileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadListHolder holder, int position) {
        // Every list element must be a Kapsule, because any other KPointContent makes this cast
        // throw.
        Kapsule kapsule = (Kapsule) kapTileList.get(position);
        holder.titleText.setText(kapsule.getDisplayname());

        final ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.thumbnailView.setImageUrl(kapsule.getThumbnail_url(), imageLoader);

        holder.userNameText.setText(kapsule.getOwner_displayname());

        // The download state is read once at bind time, so the row shows later progress only when
        // the adapter rebinds it.
        DownloadIndex downloadIndex = mauMgr.getDownloadManager().getDownloadIndex();
        Download download = null;
        try{
            // getDownload returns null when no download exists for this id, and a failed index
            // read also leaves download null. With null, no state branch below runs and the pause
            // icon's taps do nothing.
            download = downloadIndex.getDownload(kapsule.getKapsule_id());
        }
        catch (IOException e){
            e.printStackTrace();
        }

        holder.pauseCard.setVisibility(View.VISIBLE);

        // The listeners capture this final copy, so they act on the state that was seen at bind
        // time.
        final Download finalDownload = download;
        holder.pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the captured state: stopped resumes, downloading or queued pauses,
                // and completed or any other state does nothing.
                if (finalDownload == null) return;
                if (finalDownload.state== Download.STATE_STOPPED){
                    downloadListListener.onResumeDownload(kapsule);
                }
                if (finalDownload.state== Download.STATE_DOWNLOADING ||finalDownload.state== Download.STATE_QUEUED){
                    downloadListListener.onPauseDownload(kapsule);
                }
            }
        });

        holder.pauseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListListener.onPauseDownload(kapsule);
                if (finalDownload == null) return;
                if (finalDownload.state== Download.STATE_STOPPED){
                    downloadListListener.onResumeDownload(kapsule);
                }
                if (finalDownload.state== Download.STATE_DOWNLOADING ||finalDownload.state== Download.STATE_QUEUED){
                    downloadListListener.onPauseDownload(kapsule);
                }
            }
        });

        holder.stopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListListener.stopDownload(kapsule);
            }
        });
        holder.stopCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListListener.stopDownload(kapsule);
            }
        });
        holder.moreOptionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListListener.onClickMoreOption(kapsule);
            }
        });
        holder.moreOptionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadListListener.onClickMoreOption(kapsule);
            }
        });
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completed download plays, with the Downloaded list type and -1 as the
                // second argument. Any other state, including no download at all, shows a
                // non-cancelable dialog that OK dismisses.
                if(finalDownload != null && finalDownload.state == Download.STATE_COMPLETED)
                iKapsuleTileAdapterListener.onPlayKapsule(kapsule, -1, BaseKLibUtil.KapsuleListType.Downloaded);
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Video is downloading");
                    builder.setMessage("Video is still downloading,please wait till its download completely.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Each state branch sets card visibility, icon and texts together, because recycled
        // holders keep whatever the previous row set.
        if (download != null){
            if (download.state== Download.STATE_DOWNLOADING){
                holder.pauseCard.setVisibility(View.VISIBLE);
                holder.stopCard.setVisibility(View.VISIBLE);
                holder.moreOptionCard.setVisibility(View.GONE);
                holder.pauseImage.setBackgroundResource(R.drawable.ic_pause_circle);
                holder.statusText.setText("Downloading...");
                // The percentage is rounded to a whole number, so 42.6 shows as "43%".
                holder.percentText.setText(Math.round(download.getPercentDownloaded())+"%");
            }
            else if (download.state==Download.STATE_STOPPED){
                holder.pauseImage.setBackgroundResource(R.drawable.ic_play);
                holder.pauseCard.setVisibility(View.VISIBLE);
                holder.stopCard.setVisibility(View.VISIBLE);
                holder.moreOptionCard.setVisibility(View.GONE);
                holder.statusText.setText("Download paused.");
                holder.percentText.setText(Math.round(download.getPercentDownloaded())+"%");
            }
            else if (download.state==Download.STATE_COMPLETED){
                holder.statusText.setText("Downloaded!");
                // Completed rows show the total bytes downloaded as a size, so 1536 shows as "1.5
                // KB".
                holder.percentText.setText(""+getFileSize(download.getBytesDownloaded()));
                long serverTime = kapsule.getDownload_timestampe();

                KPointSettingsManager mPointSettingsManager = KPointSettingsManager.getInstance(mauMgr.getKPointConfig());

                // The expiry interval from settings is treated as days and converted to
                // milliseconds with a float factor of 86,400,000.
                float expinvervalInMs =  mPointSettingsManager.getExpiryInterval()*(3600*1000*24f);
                kapsule.getExpiry_counter();

                // Days left is the expiry moment (download timestamp plus interval) minus the
                // config's current time, cast to int and then divided by a day in integer
                // arithmetic, so partial days are dropped. For example, with a 7-day interval and
                // a download made 6.5 days ago, 43,200,000 ms remain and the result is 0, which
                // gives "Will expire today". With 1.9 days remaining the result is 1.
                int downloadTimeLeft = (int)((expinvervalInMs +serverTime) - mauMgr.getKPointConfig().getTimeInMS())/(3600*1000*24);

                // Only 2, 1 and 0 days left replace the text, hide the percent view and turn the
                // status red. Any other value keeps "Downloaded!" and the size.
                if(downloadTimeLeft == 2){
                    holder.statusText.setText("Will expire in 2 days!");
                    holder.percentText.setVisibility(View.GONE);
                    holder.statusText.setTextColor(Color.parseColor("#dc3545"));
                }


                if(downloadTimeLeft == 1){
                    holder.statusText.setText("Will expire tomorrow");
                    holder.percentText.setVisibility(View.GONE);
                    holder.statusText.setTextColor(Color.parseColor("#dc3545"));
                }
                if(downloadTimeLeft == 0){
                    holder.statusText.setText("Will expire today");
                    holder.percentText.setVisibility(View.GONE);
                    holder.statusText.setTextColor(Color.parseColor("#dc3545"));
                }
                // Completed rows swap the pause and stop cards for the more-option card.
                holder.moreOptionCard.setVisibility(View.VISIBLE);
                holder.pauseCard.setVisibility(View.GONE);
                holder.stopCard.setVisibility(View.GONE);
            }else if(download.state==Download.STATE_QUEUED){
                holder.statusText.setText("Download in queue");
                String currentTime = getFileSize(download.getBytesDownloaded());
                // The "%" is added only when getFileSize returned "0". An empty queued download
                // therefore reads "0%", while a partial one reads, for example, "2 MB" for
                // 2,097,152 bytes.
                holder.percentText.setText(currentTime + (currentTime.equals("0")?"%":""));
                holder.pauseImage.setBackgroundResource(R.drawable.ic_pause_circle);
                holder.moreOptionCard.setVisibility(View.GONE);
                holder.pauseCard.setVisibility(View.VISIBLE);
                holder.stopCard.setVisibility(View.VISIBLE);
            }
        }

    }

    @NonNull
    @Override
    public DownloadListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_status_tile, parent, false);
        DownloadListHolder vh = new DownloadListHolder(v);
        v.setTag(vh);
        return vh;
    }
    /**
     * Holds the texts, thumbnail and three card-and-icon pairs of upload_status_tile, looked up
     * once per row.
     */
    public class DownloadListHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        TextView userNameText;
        TextView statusText;
        TextView percentText;
        NetworkImageView thumbnailView;
        CardView pauseCard;
        CardView stopCard;
        ImageView pauseImage;
        ImageView stopImage;
        CardView moreOptionCard;
        ImageView moreOptionImage;

        public DownloadListHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.uploadStatusTitle);
            userNameText = itemView.findViewById(R.id.userName);
            statusText = itemView.findViewById(R.id.uploadStatusTextView);
            percentText = itemView.findViewById(R.id.uploadPercentTextView);
            thumbnailView = itemView.findViewById(R.id.downloadStatusImageView);
            pauseCard = itemView.findViewById(R.id.pauseUploadingCardView);
            stopCard = itemView.findViewById(R.id.stopUploadingCardView);
            pauseImage = itemView.findViewById(R.id.pauseUploadingImageVIew);
            stopImage = itemView.findViewById(R.id.stopUploadingImageView);
            moreOptionCard = itemView.findViewById(R.id.moreOptionCardView);
            moreOptionImage = itemView.findViewById(R.id.moreOptionImageView);

        }

        public View getItemView(){
            return this.itemView;
        }
    }

}
