/*
 * A LinearLayout tile that shows either one kapsule or one playlist. It inflates a fixed layout
 * into itself once, wires the title, tile, long-click and cancel handlers, then fills the title,
 * thumbnail, duration and download progress from whichever item is current. The constructor builds
 * the tile only when given a kapsule; otherwise the first refreshKapsuleTileView call builds it,
 * since a null kapsuleTitle marks a tile not yet inflated. The two refresh overloads keep kapsule
 * and playlist mutually exclusive by nulling the other, and the click handler relies on that to
 * choose between playing and opening. Handlers read the fields when an event fires, so they follow
 * later refreshes.
 */
package com.renrerel.mobile.android.mau.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.DrawableClickListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.android.kapsule.download.interfaces.IKapsuleDownloadManager;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IPlaylistTileAdapterListener;
import com.renrerel.mobile.android.mau.R;

public class KapsuleTileView extends LinearLayout {
    private TextView kapsuleTitle;
    private TextView publishedDuration;
    private NetworkImageView kapsuleThumb;

    private Context mContext;
    private Kapsule kapsule;
    private Playlist playlist;
    private IKPointKapsuleListListener kapsuleListListener;
    private String kapsuleViewSrc;
    private IKapsuleTileAdapterListener kapTileAdapterListener;
    // view to be used to showing offline Progress
    private Button cancelButton;
    private ProgressBar offlineProgress;
    /**
     * Shown in place of offlineProgress while a queued download reports progress 0.
     */
    private ProgressBar offlineProgressForZeroDownload;
    private RelativeLayout offlineProgresslayout;
    private KPointConfig config;

    private Channel fromChannel; // active channel

    public KapsuleTileView(Context context, Kapsule kapsule, IKapsuleTileAdapterListener kapTileAdapterListener
        , IKPointKapsuleListListener kapsuleListListener, String kapsuleViewSrc, Channel fromChannel, KPointConfig kPointConfig) {
        super(context);
        this.mContext = context;
        this.kapTileAdapterListener = kapTileAdapterListener;
        this.kapsuleListListener = kapsuleListListener;
        this.kapsule = kapsule;
        this.kapsuleViewSrc = kapsuleViewSrc;
        this.fromChannel = fromChannel;
        this.config = kPointConfig;

        // With no kapsule nothing is inflated here, and the tile stays empty until a refresh call
        // builds it.
        if (kapsule == null) {
            // Nothing to configure yet.
            return;
        }
        createKapsuleTile(false);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this tile, so
     * findViewById works on this; a second call would add a second set, which is why the refresh
     * methods call this only while kapsuleTitle is null.
     */
    private void createKapsuleTile(boolean isPlaylist){
        this.setOrientation(VERTICAL);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.kpoint_kapsule_tile_mini, this, true);
        // Let's add a title
        kapsuleTitle = (TextView) findViewById(R.id.kpoint_kapsule_name);
        kapsuleTitle.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(kapsuleTitle) {
            @Override
            public boolean onDrawableClick() {

                // The thumbnail's current drawable is read as a bitmap and handed to the context
                // menu together with the kapsule and the active channel.
                Bitmap bitmap = ((BitmapDrawable) kapsuleThumb.getDrawable()).getBitmap();
                kapTileAdapterListener.onShowContextMenu(kapsuleTitle, kapsule, bitmap, fromChannel, false, -1);

                return true;
            }
        });

        publishedDuration = (TextView) findViewById(R.id.kpoint_kapsule_duration);
        kapsuleThumb = (NetworkImageView) findViewById(R.id.kpoint_kapsule_image);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playlist mode is recognised by a null kapsule with a playlist set, the state
                // refreshKapsuleTileView(Playlist, ...) leaves; mContext must then implement
                // IPlaylistTileAdapterListener for the cast to succeed, and otherwise the kapsule
                // is played with kapsuleViewSrc and fromChannel.
                if((kapsule == null) && (playlist != null))
                    ((IPlaylistTileAdapterListener)mContext).onSelectContent(playlist, fromChannel);
                else
                    kapsuleListListener.onPlayKapsule(kapsule, kapsuleViewSrc, null, -1, null, fromChannel, -1, false, -1, null, null);
            }
        });

        cancelButton = (Button) findViewById(R.id.kpoint_file_download_cancel_Button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kapTileAdapterListener.onShowContextMenu(cancelButton, kapsule, null, fromChannel, false, -1);
            }
        });

        // The cancel icon is tinted with the accent colour of the current user's domain, so config
        // and its user must be set before the tile is built.
        int accentColor = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(config.getUser().getDomain()));
        Drawable cancel = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_navigation_cancel, 0, accentColor);
        cancelButton.setBackground(cancel);

        offlineProgress = (ProgressBar) findViewById(R.id.kpoint_file_download_cprogressbar);
        offlineProgressForZeroDownload = (ProgressBar) findViewById(R.id.cDwldProgresBar_for_zeroProgrss);
        offlineProgresslayout = (RelativeLayout) findViewById(R.id.kpoint_file_download_cprogressbar_layout);

        // Because inflate returns the root when attaching, view is this tile; in playlist mode the
        // handler still returns true and so consumes the long click without acting.
        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(kapsule != null) {
                    kapTileAdapterListener.onShowHighlights(kapsule, fromChannel);
                }
                return true;
            }

        });

        upateKapsuleAttributes(isPlaylist);
    }

    private void upateKapsuleAttributes(boolean isPlaylist){
        // Playlist mode without a playlist returns before touching any view; kapsule mode assumes
        // a non-null kapsule, which the constructor and refresh guards ensure.
        if((isPlaylist == true) && (playlist == null)) {
            return; // no kapsule or playlist content to display
        }

        Typeface RobotoLight = TypefaceManager.getInstance(this.mContext.getAssets()).getRobotoLight();
        kapsuleTitle.setTypeface(RobotoLight);
        // The placeholder is set first so the previous item's thumbnail is not left showing while
        // the new URL loads.
        kapsuleThumb.setImageResource(R.drawable.kpoint_kapsule_tile);
        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        if(isPlaylist == false) {
            publishedDuration.setVisibility(TextView.VISIBLE);
            publishedDuration.setTypeface(RobotoLight);
            // The published duration is scaled by 1000 before formatting, so a value of 90 is
            // passed as 90000.
            publishedDuration.setText(KapsuleViewUtil.getFormattedTime(kapsule.getPublished_duration() * 1000));
            kapsuleThumb.setImageUrl(kapsule.getThumbnail_url(), imageLoader);

            IKapsuleDownloadManager kapsuleDownloadMgr = KapsuleDownloadManager.getInstance(config);
            // For a queued kapsule a reported progress of 0 shows the separate zero-progress bar,
            // while any other value, for example 40, is set on offlineProgress; an unqueued
            // kapsule hides the layout with INVISIBLE, which keeps its space.
            if (kapsuleDownloadMgr.isVideoDownloadInQueue(kapsule.getKapsule_id())) {
                offlineProgresslayout.setVisibility(RelativeLayout.VISIBLE);
                if(kapsuleDownloadMgr.getDownloadProgressFromCPQueueForKapsule(kapsule.getKapsule_id())==0){
                    offlineProgressForZeroDownload.setVisibility(ProgressBar.VISIBLE);
                    offlineProgress.setVisibility(ProgressBar.GONE);
                }else{
                    offlineProgressForZeroDownload.setVisibility(ProgressBar.GONE);
                    offlineProgress.setVisibility(ProgressBar.VISIBLE);
                    offlineProgress.setProgress(kapsuleDownloadMgr.getDownloadProgressFromCPQueueForKapsule(kapsule.getKapsule_id()));
                }

            } else {
                offlineProgresslayout.setVisibility(RelativeLayout.INVISIBLE);
            }

            String kapsuleName = kapsule.getDisplayname();
            // Each run of whitespace, tabs and newlines included, collapses to one space before
            // title-casing, so "My\n  Talk" becomes "My Talk".
            String trimmedDisplayName = kapsuleName.replaceAll("[\\s]+", " ");
            kapsuleTitle.setText(BaseKLibUtil.toTitleCase(trimmedDisplayName));
            if (mContext != null) {
                // Only kapsule tiles get the overflow icon as the title's right drawable; the
                // playlist branch clears it.
                kapsuleTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ic_action_overflow), null);
            }
        } else {
            // GONE, unlike INVISIBLE, also frees the duration's space in playlist tiles.
            publishedDuration.setVisibility(TextView.GONE);
            kapsuleThumb.setImageUrl(playlist.getThumbnailUrl(), imageLoader);
            offlineProgresslayout.setVisibility(RelativeLayout.INVISIBLE);
            String playName = playlist.getDisplayName();
            String trimmedDisplayName = playName.replaceAll("[\\s]+", " ");
            kapsuleTitle.setText(BaseKLibUtil.toTitleCase(trimmedDisplayName));
            kapsuleTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Binds the tile to a kapsule, building the view on first use and otherwise re-rendering only
     * for a different instance; the comparison is by reference, so an equal but distinct object
     * re-renders while the same object with changed fields does not.
     */
    public void refreshKapsuleTileView(Kapsule kapsule, String kapsuleViewSrc, Channel fromChannel) {
        if (kapsule == null) {
            return;
        }
        // These are stored even when nothing re-renders, since the click handlers read them when
        // they fire.
        this.kapsuleViewSrc = kapsuleViewSrc;
        this.fromChannel = fromChannel;
        if (kapsuleTitle == null) {
            this.kapsule = kapsule;
            createKapsuleTile(false);
        }  else if (this.kapsule != kapsule) {
            this.kapsule = kapsule;
            upateKapsuleAttributes(false);
        }
        // Clearing the playlist keeps the click handler on the kapsule path.
        this.playlist = null;
    }

    /**
     * Playlist counterpart of the kapsule refresh, with the same build-once and
     * reference-comparison rules.
     */
    public void refreshKapsuleTileView(Playlist playlist, String kapsuleViewSrc, Channel fromChannel) {
        if(playlist == null) {
            return;
        }
        this.kapsuleViewSrc = kapsuleViewSrc;
        this.fromChannel = fromChannel;
        if (kapsuleTitle == null) {
            this.playlist = playlist;
            createKapsuleTile(true);
        }  else if (this.playlist != playlist) {
            this.playlist = playlist;
            upateKapsuleAttributes(true);
        }
        // A null kapsule is what sends taps to onSelectContent and turns the long click into a
        // no-op.
        this.kapsule = null;
    }
}
