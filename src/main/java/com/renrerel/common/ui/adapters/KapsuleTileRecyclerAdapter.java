/*
 * Binds a list of mixed content items (playlists, channels and kapsules) to tiles of one inflated
 * layout in a RecyclerView. onCreateViewHolder inflates a tile, and the KapsuleViewHolder
 * constructor looks up each child view once. onBindViewHolder then picks a render path from the
 * item's content type: playlists and channels go to their own render methods, and kapsule tiles
 * are filled inline. On the kapsule path, the list type given at construction (live, search,
 * downloaded, related and others) decides which buttons, labels and layout changes a tile gets.
 * Taps go to the adapter listener, or for channels and playlists to the context cast to a playlist
 * listener; reset() drops the adapter's references and clears the content list.
 */
package com.renrerel.common.ui.adapters;

import static com.renrerel.android.baseklib.util.BaseKLibUtil.changeDateFormat;
import static com.renrerel.android.baseklib.util.BaseKLibUtil.toTitleCase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.renrerel.android.animations.FadeInAnimation;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.listeners.DrawableClickListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.LiveEvent;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.listeners.IKapsuleSearchTileAdapterListener;
import com.renrerel.common.ui.listeners.IPlaylistTileAdapterListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.List;

/**
 * Each row's layout is rebuilt on every bind, because RecyclerView reuses holders. The kapsule
 * path sets visibility explicitly for most of the views it touches, so a recycled holder does not
 * keep state from the item it showed before.
 */
public class KapsuleTileRecyclerAdapter
    extends RecyclerView.Adapter<KapsuleTileRecyclerAdapter.KapsuleViewHolder> {
    /**
     * Log tag used for the warnings and errors this adapter writes when deleting an expired zip,
     * setting image alpha or resolving a thumbnail URL fails.
     */
    static final String TAG = "com.renrerel.common.ui.adapters.KapsuleTileRecyclerAdapter";
    /**
     * Used for resources, for view holder setup and for click handling. For channel and playlist
     * clicks it is cast to IPlaylistTileAdapterListener, so whatever context is passed in must
     * implement that interface or those clicks throw ClassCastException.
     */
    Context mContext;
    /**
     * The adapter stores the caller's list reference without copying it, so changes the caller
     * makes to the list show up here. reset() clears this same list object.
     */
    private List<? extends KPointContent> contentList;
    private IMauManager mMauMgr;
    /**
     * Only the constructor assigns this field, so every kapsule row bound by one adapter instance
     * takes the same list-type branches in onBindViewHolder.
     */
    private KapsuleListType mKapsuleListType;
    /**
     * Receives every kapsule interaction: play, long-press highlights, search-hit drill-down and
     * the context menu opened from the overflow, download, share, delete and cancel buttons.
     */
    IKapsuleSearchTileAdapterListener mKapsuleAdapterListener;
    /**
     * Channel the list was opened from. It is passed through to the listener on playlist taps and
     * on every context-menu call, so the receiver knows the navigation source; it may be null.
     */
    Channel fromChannel;
    /**
     * Written only in the Downloaded branch of onBindViewHolder, and read later in the same bind
     * to choose the tile click handler. For other list types it keeps whatever value the last
     * Downloaded bind left, starting at false.
     */
    boolean mIsKapsuleExpired = false;
    /**
     * Taken from the MAU manager at construction. The view holder constructor reads the user's
     * domain from it to pick an accent color, so it must be non-null whenever holders are created.
     */
    private KPointConfig mKpointConfig = null;

    //TODO why is this extra variable?
    private Typeface typeface;

    /**
     * Reads the config from mgr right away, so mgr must not be null. The contents list is kept by
     * reference, and getItemCount treats a null list as empty.
     */
    public KapsuleTileRecyclerAdapter(Context applicationContext, IMauManager mgr, KapsuleListType kapsuleListType,
                                      Channel fromChannel,IKapsuleSearchTileAdapterListener adapterListener, List<? extends KPointContent> contents) {
        mContext = applicationContext;
        contentList = contents;
        mMauMgr = mgr;
        mKpointConfig = mgr.getKPointConfig();
        mKapsuleListType = kapsuleListType;
        mKapsuleAdapterListener = adapterListener;
        this.fromChannel = fromChannel;
    }


    /**
     * Always inflates the same tile layout, whatever the view type. The holder is also stored as
     * the item view's tag so code holding only the View can get back to its holder.
     */
    @Override
    public KapsuleViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.kpoint_kapsule_tile_new, parent, false);
        KapsuleViewHolder holder = new KapsuleViewHolder(itemView);
        itemView.setTag(holder);
        return holder;
    }

    /**
     * Fills a tile for a channel. The kapsule-only controls (views, likes, duration, action
     * buttons, download state) are hidden, and the count block shows both the video count and the
     * playlist count.
     */
    private void renderChannel(final Channel channel, final KapsuleViewHolder holder) {
        // Runs of whitespace, including newlines, collapse to a single space before title-casing.
        // For example "my   channel\nname" becomes "my channel name" and is then passed to
        // toTitleCase.
        holder.titleView.setText(toTitleCase(channel.getDisplayName().replaceAll("[\\s]+"," ")));
        holder.descriptionView.setText(channel.getDescription());
        holder.durationView.setVisibility(View.INVISIBLE);

        //TODO add channel kapsules count view here
        int count = channel.getKapsule_count();
        holder.viewsView.setVisibility(View.INVISIBLE);

        holder.viewsIconButton.setVisibility(View.INVISIBLE);
        holder.likesView.setVisibility(View.INVISIBLE);
        holder.actionButtonsLayout.setVisibility(View.INVISIBLE);
        holder.playlistView.setVisibility(View.VISIBLE);
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // color it can parse, so the channel must carry a valid value here.
        holder.playlistView.setBackgroundColor(Color.parseColor(channel.getTheme_color()));
        holder.playlistKapsuleCountView.setText(String.valueOf(channel.getKapsule_count()));
        // The label is singular only when the count is exactly 1, so 0 gives " VIDEOS" and 1 gives
        // " VIDEO". The leading space separates the label from the number shown next to it.
        holder.playlistKapsuleCountLabel.setText( channel.getKapsule_count() == 1 ? " VIDEO" : " VIDEOS");
        holder.channelPlaylistView.setVisibility(View.VISIBLE);
        holder.channelPlaylistCountView.setText(String.valueOf(channel.getPlaylist_count()));
        holder.channelPlaylistCountLabel.setText(channel.getPlaylist_count() == 1 ? " PLAYLIST" : " PLAYLISTS");
        // Channels show no total duration. GONE, unlike INVISIBLE, also frees the space this view
        // would take.
        holder.playlistDurationView.setVisibility(View.GONE);
        holder.authorView.setText(channel.getOwner_displayname());

        // Builds a 32 by 32 rounded letter tile from the owner's display name, which is used both
        // as the letter source and as the key. It is placed to the left of the author text.
        Drawable d = new LetterTileProvider(mMauMgr.getApplicationContext()).getRoundedLetterTile(channel.getOwner_displayname(), channel.getOwner_displayname(), 32, 32);
        holder.authorView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        holder.searchHitsView.setVisibility(View.GONE);
        holder.downloadingLayout.setVisibility(View.INVISIBLE);
        holder.overflowButton.setVisibility(View.INVISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.shareButton.setVisibility(View.INVISIBLE);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        // Volley's NetworkImageView loads the thumbnail through the shared image loader. Setting a
        // new URL on a recycled view replaces the request the view made for its previous item.
        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbImage.setImageUrl(channel.getThumbnail_url(), imageLoader);

        holder.creationDateView.setText(changeDateFormat(channel.getTime_created()));

        // The channel click passes null as the source channel, because a channel is itself the top
        // of the navigation. The playlist path passes fromChannel instead.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPlaylistTileAdapterListener) mContext).onSelectContent(channel, null);
            }
        });
        // Every bind restarts a 1000 ms fade-in, including rebinding a recycled holder while
        // scrolling.
        FadeInAnimation fadeInAnimation = new FadeInAnimation(holder.getItemView());
        fadeInAnimation.setDuration(1000).animate();
    }
    /**
     * Fills a tile for a playlist. It works like renderChannel, but hides the channel
     * playlist-count block and shows the playlist's total duration instead.
     */
    private void renderPlaylist(final Playlist playlist, final KapsuleViewHolder holder) {
        holder.titleView.setText(toTitleCase(playlist.getDisplayName().replaceAll("[\\s]+"," ")));
        holder.descriptionView.setText(playlist.getDescription());
        holder.durationView.setVisibility(View.INVISIBLE);

        //TODO add channel kapsules count view here
        int count = playlist.getKapsule_count();
        holder.viewsView.setVisibility(View.INVISIBLE);


        holder.viewsIconButton.setVisibility(View.INVISIBLE);
        holder.likesView.setVisibility(View.INVISIBLE);
        holder.actionButtonsLayout.setVisibility(View.INVISIBLE);
        holder.playlistView.setVisibility(View.VISIBLE);
        holder.playlistKapsuleCountView.setText(String.valueOf(playlist.getKapsule_count()));
        holder.playlistKapsuleCountLabel.setText( playlist.getKapsule_count() == 1 ? " VIDEO" : " VIDEOS");
        holder.channelPlaylistView.setVisibility(View.GONE);
        // The duration is in seconds and is converted to milliseconds for the formatter; for
        // example 90 seconds becomes 90000 ms. The L suffix makes the multiplication use long
        // arithmetic.
        holder.playlistDurationView.setText(KapsuleViewUtil.getFormattedTime(playlist.getDuration() * 1000L));
        holder.authorView.setText(playlist.getOwnerDisplayname());

        Drawable d = new LetterTileProvider(mMauMgr.getApplicationContext()).getRoundedLetterTile(playlist.getOwnerDisplayname(), playlist.getOwnerDisplayname(), 32, 32);
        holder.authorView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        holder.searchHitsView.setVisibility(View.GONE);
        holder.downloadingLayout.setVisibility(View.INVISIBLE);
        holder.overflowButton.setVisibility(View.INVISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.shareButton.setVisibility(View.INVISIBLE);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
        holder.thumbImage.setImageUrl(playlist.getThumbnailUrl(), imageLoader);

        holder.creationDateView.setText(changeDateFormat(playlist.getTimeCreation()));
        // Playlist taps pass the channel the list came from, so the receiver knows where the
        // playlist was opened.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPlaylistTileAdapterListener) mContext).onSelectContent(playlist, fromChannel);
            }
        });
        FadeInAnimation fadeInAnimation = new FadeInAnimation(holder.getItemView());
        fadeInAnimation.setDuration(1000).animate();
    }

    @Override
    public int getItemCount() {
        // A null list, for example after reset(), counts as zero items, so RecyclerView asks for
        // no bindings.
        return (null == contentList ? 0 : contentList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows device orientation, not the item: 2 in landscape and 1 otherwise. Rows
        // therefore change type on rotation, while onCreateViewHolder inflates the same layout for
        // both values.
        int orientation = mContext.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return 2;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * Drops the references to the context, manager, listener and config so the adapter no longer
     * holds them. It also clears the caller's list in place. After this, getItemCount returns 0,
     * and creating a holder would fail because the constructor reads mContext and mKpointConfig.
     */
    public void reset() {
        mContext = null;
        _release(contentList);
        contentList = null;
        mMauMgr = null;
        mKapsuleAdapterListener = null;
        mKpointConfig = null;
        typeface = null;
    }
    /**
     * Empties the given list in place, so other holders of the same list object also see it empty.
     * A null list is ignored.
     */
    private void _release(List<?> aList) {
        if (null != aList) aList.clear();
    }

    /**
     * Non-static inner class, so each holder can reach the adapter's context and config during
     * construction.
     */
    public class KapsuleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each kapsule bind so getKapsuleId can identify the kapsule a holder shows.
         * Playlist and channel binds leave the previous value in place.
         */
        protected String kapsuleId;
        protected TextView titleView;
        protected TextView descriptionView;
        protected TextView durationView;
        protected TextView viewsView;
        protected ImageButton viewsIconButton;
        protected TextView authorView;
        protected NetworkImageView thumbImage;
        protected ImageView expiredThumbImage;
        protected TextView searchHitsView;
        protected ImageButton overflowButton;
        protected ImageButton deleteButton;
        protected ImageButton downloadButton;
        protected ImageView shareButton;
        protected Button cancelDownloadButton;
        protected ProgressBar downloadProgressBar;
        protected ProgressBar zeroProgressBar;
        protected RelativeLayout downloadingLayout;
        protected RelativeLayout playlistView;
        protected TextView playlistKapsuleCountView;
        protected TextView playlistKapsuleCountLabel;
        protected RelativeLayout channelPlaylistView;
        protected TextView channelPlaylistCountView;
        protected TextView channelPlaylistCountLabel;
        protected TextView creationDateView;
        protected View viewDot;
        protected TextView likesView;
        protected TextView playlistDurationView;
        protected RelativeLayout actionButtonsLayout;
        protected ImageView likesIcon;
        protected TextView liveTextView;
        protected RelativeLayout authorLayout;

        protected TextView liveStartTimeView;
        protected ImageButton liveStartTimeIcon;
        protected TextView liveTotalTimeView;
        protected ImageButton liveTotalTimeIcon;


        /**
         * All child views are looked up once here, so binds do not repeat findViewById. The casts
         * must match the view types in the tile layout, or construction throws ClassCastException.
         */
        public KapsuleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.kapsule_tile_title);
            descriptionView = (TextView) itemView.findViewById(R.id.kapsule_tile_description);
            durationView = (TextView) itemView.findViewById(R.id.kapsule_tile_duration);
            viewsView = (TextView) itemView.findViewById(R.id.kapsule_tile_views);
            viewsIconButton = (ImageButton) itemView.findViewById(R.id.kapsule_tile_views_icon);
            authorView = (TextView) itemView.findViewById(R.id.kapsule_tile_author);
            thumbImage = (NetworkImageView) itemView.findViewById(R.id.kapsule_tile_thumb_image);
            expiredThumbImage = (ImageView) itemView.findViewById(R.id.kapsule_tile_expired_thumb_image);
            searchHitsView = (TextView) itemView.findViewById(R.id.kapsule_tile_search_hits);
            overflowButton = (ImageButton) itemView.findViewById(R.id.kapsule_tile_action_overflow);
            deleteButton = (ImageButton) itemView.findViewById(R.id.kapsule_tile_action_delete);
            downloadButton = (ImageButton) itemView.findViewById(R.id.kapsule_tile_action_download);
            // The field is typed ImageView but is cast to ImageButton here, which works because
            // ImageButton is a subclass of ImageView.
            shareButton = (ImageButton) itemView.findViewById(R.id.kapsule_tile_action_share);
            cancelDownloadButton = (Button) itemView.findViewById(R.id.kapsule_tile_downloading_cancel_Button);
            // The cancel-download button is tinted with the accent color for the signed-in user's
            // domain. This reads mKpointConfig and mContext, so holders can only be built while
            // both are set, that is, before reset().
            int accentcolor = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(mKpointConfig.getUser().getDomain()));
            cancelDownloadButton.setBackground(BaseKLibUtil.getColoredDrawable(mContext, R.drawable.kpoint_navigation_cancel, 0, accentcolor));
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.kapsule_tile_downloading_progressbar);
            zeroProgressBar = (ProgressBar) itemView.findViewById(R.id.kapsule_tile_downloading_progressbar_forZeroProgress);
            downloadingLayout = (RelativeLayout) itemView.findViewById(R.id.kapsule_tile_downloading_layout);
            playlistView = (RelativeLayout) itemView.findViewById(R.id.kapsule_tile_playlist_view);
            playlistKapsuleCountView = (TextView) itemView.findViewById(R.id.kapsule_tile_playlist_kap_count);
            playlistKapsuleCountLabel = (TextView) itemView.findViewById(R.id.kapsule_tile_playlist_kap_count_label);
            channelPlaylistView =(RelativeLayout) itemView.findViewById(R.id.kapsule_tile_channel_pl_view);
            channelPlaylistCountView = (TextView) itemView.findViewById(R.id.kapsule_tile_channel_pl_count);
            channelPlaylistCountLabel = (TextView) itemView.findViewById(R.id.kapsule_tile_channel_pl_count_label);
            creationDateView = (TextView) itemView.findViewById(R.id.kapsule_tile_creation_date);
            viewDot = itemView.findViewById(R.id.view_dot);
            likesView = (TextView) itemView.findViewById(R.id.kapsule_tile_likes);
            playlistDurationView = (TextView) itemView.findViewById(R.id.kapsule_tile_playlist_duration);
            actionButtonsLayout = (RelativeLayout) itemView.findViewById(R.id.kapsule_action_buttons_layout);
            likesIcon = (ImageView) itemView.findViewById(R.id.kapsule_tile_likes_icon);
            liveTextView =(TextView) itemView.findViewById(R.id.kapsule_live_text);
            authorLayout=(RelativeLayout)itemView.findViewById(R.id.kapsule_tile_author_layout);

            liveStartTimeView = (TextView) itemView.findViewById(R.id.live_kapsule_tile_start_time_text);
            liveStartTimeIcon = (ImageButton) itemView.findViewById(R.id.live_kapsule_tile_start_time_icon);
            liveTotalTimeView = (TextView) itemView.findViewById(R.id.live_kapsule_tile_total_time_text);
            liveTotalTimeIcon = (ImageButton) itemView.findViewById(R.id.live_kapsule_tile_total_time_icon);
        }

        public View getItemView() {
            return itemView;
        }

        public String getKapsuleId() {
            return kapsuleId;
        }
    }

    @Override
    public void onViewAttachedToWindow(KapsuleViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    /**
     * Assumes contentList is non-null and position is in range; RecyclerView only asks for
     * positions below getItemCount. Fonts are applied first, then playlists and channels are sent
     * to their renderers, and the rest of the method treats the item as a kapsule.
     */
    @Override
    public void onBindViewHolder(final KapsuleViewHolder holder,final int position) {


        final KPointContent content = contentList.get(position);

        // The current typeface field is applied to each text view on every bind, so any typeface
        // set on a recycled holder is replaced.
        holder.durationView.setTypeface(typeface);
        holder.titleView.setTypeface(typeface);
        holder.descriptionView.setTypeface(typeface);
        holder.viewsView.setTypeface(typeface);
        holder.authorView.setTypeface(typeface);
        holder.searchHitsView.setTypeface(typeface);
        holder.creationDateView.setTypeface(typeface);
        holder.likesView.setTypeface(typeface);
        holder.playlistDurationView.setTypeface(typeface);
        holder.playlistKapsuleCountView.setTypeface(typeface);
        holder.playlistKapsuleCountLabel.setTypeface(typeface);
        holder.channelPlaylistCountView.setTypeface(typeface);
        holder.channelPlaylistCountLabel.setTypeface(typeface);

        // Playlists and channels return early, so none of the kapsule-specific listeners below are
        // attached for them.
        if (content.getType().equalsType(KPointContent.KPointContentType.PLAYLIST)) {
            renderPlaylist((Playlist)content, holder);
            return;
        }
        if (content.getType().equalsType(KPointContent.KPointContentType.CHANNEL)) {
            renderChannel((Channel)content, holder);
            return;
        }
        // Any content that is neither a playlist nor a channel is cast to Kapsule. A different
        // content type would throw ClassCastException here.
        final Kapsule kapsule = (Kapsule)content;

        LiveEvent liveEvent = kapsule.getLiveEvent();
        holder.kapsuleId = kapsule.getKapsule_id();
        String title = toTitleCase(kapsule.getDisplayname().replaceAll("[\\s]+"," "));
        holder.titleView.setText(title);


        holder.descriptionView.setText(kapsule.getDescription());

        // These views are made visible again because a recycled holder may have hidden them while
        // showing a playlist or channel.
        holder.durationView.setVisibility(View.VISIBLE);
        holder.playlistView.setVisibility(View.GONE);
        holder.actionButtonsLayout.setVisibility(View.VISIBLE);
        holder.overflowButton.setVisibility(View.VISIBLE);
        holder.viewsView.setVisibility(View.VISIBLE);
        holder.viewsIconButton.setVisibility(View.VISIBLE);
        holder.viewsView.setText(String.valueOf(kapsule.getView_count()));

        holder.authorView.setText(kapsule.getOwner_displayname());
        Drawable d = new LetterTileProvider(mMauMgr.getApplicationContext()).getRoundedLetterTile(kapsule.getOwner_displayname(), kapsule.getOwner_displayname(), 32, 32);
        holder.authorView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        // Live and MyLive lists restyle the tile as an event card. Likes, views and the date are
        // hidden, the title moves onto the thumbnail, and the presenter and the event times are
        // shown. This branch reads the kapsule's live event without a null check, so kapsules in
        // these lists are expected to carry one.
        if(mKapsuleListType==KapsuleListType.Live ||  mKapsuleListType.equals(KapsuleListType.MyLive))
        {
            holder.likesIcon.setVisibility(View.GONE);
            holder.likesView.setVisibility(View.GONE);
            holder.viewsIconButton.setVisibility(View.GONE);
            holder.viewsView.setVisibility(View.GONE);
            holder.creationDateView.setVisibility(View.INVISIBLE);
            holder.viewDot.setVisibility(View.INVISIBLE);
            holder.liveTextView.setVisibility(View.VISIBLE);
            // The default caption uses the event's scheduled start date. It is replaced with a
            // "Started" caption below only when the event state is exactly "LIVE".
            holder.liveStartTimeView.setText("Created "+changeDateFormat(liveEvent.getStart_date()));
            if(liveEvent.getState().equals("LIVE"))
            {
                holder.liveTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_circle, 0, 0, 0);
                holder.liveTextView.setText(" LIVE ");
                holder.liveTextView.setTextColor(Color.parseColor("#ff0000"));
                // The literal offset string is appended to the raw start time before
                // changeDateFormat parses it.
                String live_start_time=liveEvent.getStartTime()+"+05:30";
                holder.liveStartTimeView.setText("Started " + changeDateFormat(live_start_time));
            }

            // The duration view is reused as a caption laid over the bottom of the thumbnail. It
            // is full width and aligned to the thumbnail's bottom edge, and shows the display name
            // in place of a duration.
            RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            durationParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.kapsule_tile_thumb_image);
            holder.durationView.setLayoutParams(durationParams);
            holder.durationView.setPadding(30,20,4,10);
            holder.durationView.setText(kapsule.getDisplayname());

            // A top-to-bottom gradient from transparent to increasingly opaque black behind the
            // caption text.
            int[] colors = {Color.TRANSPARENT, 0x1a000000, 0x33000000, 0x4D000000};
            GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            grad.setCornerRadius(0f);
            holder.durationView.setTextSize(20);
            holder.durationView.setBackground(grad);
            // The title is hidden because the caption over the thumbnail already shows the display
            // name.
            holder. titleView.setVisibility(View.GONE);
            // Html.fromHtml renders the owner name in bold after the "Presenter:" prefix. The
            // letter-tile icon set earlier is removed on the next line.
            String author="Presenter: <b>"+kapsule.getOwner_displayname()+"</b> ";
            holder. authorView.setText(Html.fromHtml(author));
            holder. authorView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            //-1,-2
            RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            authorParams.setMargins(35,25,0,20);
            authorParams.addRule(RelativeLayout.BELOW,R.id.kapsule_tile_description);
            holder.authorLayout.setLayoutParams(authorParams);
            holder.authorLayout.setPadding(0,0,0,10);
            holder. authorView.setTextSize(15);
            holder. authorView.setTextColor(Color.parseColor("#373636"));

            holder.liveStartTimeIcon.setVisibility(View.VISIBLE);
            holder.liveStartTimeView.setVisibility(View.VISIBLE);
            holder.liveTotalTimeView.setVisibility(View.VISIBLE);
            holder.liveTotalTimeIcon.setVisibility(View.VISIBLE);
            // The live video duration in seconds is converted to milliseconds for the formatter,
            // as in the playlist path.
            holder.liveTotalTimeView.setText(KapsuleViewUtil.getFormattedTime(liveEvent.getLiveVideoDuration()*1000L));

            //-1,100

            RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (100 * mContext.getResources().getDisplayMetrics().density)
            );
            // The action area has a fixed height of 100 dp converted to pixels with the screen
            // density; at a density of 2.0 this is 200 px. It sits below the content block and
            // aligns to the bottom of the parent.
            actionButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            actionButtonParams.addRule(RelativeLayout.BELOW,R.id.kapsule_tile_content);
            holder.actionButtonsLayout.setPadding(25,15,15,15);
            holder.actionButtonsLayout.setLayoutParams(actionButtonParams);
            // MyLive tiles keep the live layout above but replace the label with a " GO LIVE "
            // prompt and an arrow drawable on the right.
            if(mKapsuleListType.equals(KapsuleListType.MyLive)){
                holder.liveTextView.setTextColor(Color.parseColor("#00aeef"));
                holder.liveTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow,0);
                holder.liveTextView.setText(" GO LIVE ");

            }


        }
        else {
            // Non-live tiles show the published duration, in seconds converted to milliseconds;
            // for example 125 seconds becomes 125000 ms. Likes are shown again because a recycled
            // live tile may have hidden them.
            holder.durationView.setText(KapsuleViewUtil.getFormattedTime(kapsule.getPublished_duration() * 1000));
            holder.likesView.setVisibility(View.VISIBLE);

        }

        // The date and like count are set for every kapsule. In live lists their views were hidden
        // above, so setting them there has no visible effect.
        holder.creationDateView.setText(changeDateFormat(kapsule.getTime_created()));
        holder.likesView.setText(String.valueOf(kapsule.getLike_count()));

        // The hit count appears only in Search lists and only when it is positive; for example 3
        // gives "3 hits". In every other case the view is reset to "0 hits" and hidden.
        if (mKapsuleListType == KapsuleListType.Search && kapsule.getHits() > 0) {
            holder.searchHitsView.setText(kapsule.getHits() + " hits");
            holder.searchHitsView.setVisibility(View.VISIBLE);
        } else {
            holder.searchHitsView.setText("0 hits");
            holder.searchHitsView.setVisibility(View.GONE);
        }

        // Only a touch on the right-hand drawable of the hits view counts as a click. It opens the
        // in-kapsule search results through the adapter listener.
        holder.searchHitsView.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener((holder.searchHitsView)) {
            @Override
            public boolean onDrawableClick() {
                mKapsuleAdapterListener.onShowSearchInKapsuleResults(holder.searchHitsView, mContext, kapsule);
                return true;
            }
        });

        // If there is no download manager, or no download is recorded for this kapsule id, the
        // downloading overlay is hidden. Any exception from the lookup is swallowed and leaves the
        // overlay as it was. Nothing in this method makes the overlay visible.
        DownloadManager downloadManager = mMauMgr.getDownloadManager();

        try {
            if (downloadManager == null
                    || downloadManager.getDownloadIndex().getDownload(kapsule.getKapsule_id()) == null) {
                holder.downloadingLayout.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
        }

        // The overflow, share, delete and cancel buttons all open the same context menu with the
        // same arguments. The listener can only tell them apart by the view it receives, so each
        // passes the tapped button.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mKapsuleAdapterListener.onShowContextMenu(v, kapsule, null, fromChannel, false,
                        -1);
            }
        });

        // The download button also passes the thumbnail currently displayed, as a Bitmap when the
        // drawable is a BitmapDrawable and null otherwise, for example while the image is still
        // loading.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Drawable drawable = holder.thumbImage.getDrawable();
                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                mKapsuleAdapterListener.onShowContextMenu(v, kapsule, bitmap, fromChannel, false,
                        -1);
            }
        });

        // The download button is offered only when the kapsule's properties contain "hlsonly"
        // whose string form is "true", and the kapsule can be viewed in the app. The Downloaded
        // and Related blocks below run later and can hide it again.
        if (kapsule.getProperties() !=null && kapsule.getProperties().get("hlsonly")!=null && kapsule.getProperties().get("hlsonly").toString().equals("true") && kapsule.isKapsuleViewSupportedInApp()) {
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {

            holder.downloadButton.setVisibility(View.GONE);
        }
        // Live lists swap the overflow menu for a share button. All other lists hide share and
        // keep the overflow visibility set earlier.
        if(mKapsuleListType==KapsuleListType.Live ||  mKapsuleListType.equals(KapsuleListType.MyLive)) {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.overflowButton.setVisibility(View.GONE);

        }
        else {
            holder.shareButton.setVisibility(View.GONE);
        }

        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                    mKapsuleAdapterListener.onShowContextMenu(v, kapsule, null, fromChannel,false, -1);

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mKapsuleAdapterListener.onShowContextMenu(v, kapsule, null, fromChannel, false,
                        -1);
            }
        });

        holder.cancelDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mKapsuleAdapterListener.onShowContextMenu(holder.cancelDownloadButton, kapsule, null, fromChannel, false,
                        -1);
            }
        });

        // Stays true for every list except Downloaded, where it is replaced by the offline format
        // check. It feeds the click-handler choice further down.
        boolean isSupportedAvpFormat = true;
        // Downloaded lists always show the delete button and hide download. An expired kapsule is
        // dimmed to alpha 80 out of 255, its description is replaced by the red expiry message,
        // and its local zip is deleted.
        if (mKapsuleListType == KapsuleListType.Downloaded) {
            boolean isExpired = BaseKLibUtil.checkIfExpired(kapsule, mKpointConfig);
            int alphaValue = 255;
            if (isExpired) {
                alphaValue = 80;
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.expiredThumbImage.setVisibility(View.VISIBLE);
                holder.thumbImage.setBackgroundColor(mKpointConfig.getApplicationContext().getResources().getColor(R.color.lightgray));
                holder.viewsView.setVisibility(View.GONE);
                holder.viewsIconButton.setVisibility(View.GONE);
                holder.likesView.setVisibility(View.GONE);

                holder.authorView.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(R.string.video_expired_msg);
                holder.descriptionView.setMaxLines(2);
                holder.descriptionView.setTextColor(Color.RED);


                try {
                    // A failed zip deletion is only logged, so the tile still renders as expired.
                    KPointStorageManager.getInstance(mKpointConfig).checkAndDeleteZipIFExists(kapsule);
                } catch (Exception e) {
                    Log.w(TAG, "failed to delete expired zip for " + kapsule);
                }
                mIsKapsuleExpired = true;
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.expiredThumbImage.setVisibility(View.GONE);
                holder.thumbImage.setBackgroundColor(0);
                holder.authorView.setVisibility(View.VISIBLE);
                // Non-expired downloaded tiles hide the description and restore the one-line limit
                // and grey color. A recycled holder may still carry the expired styling from an
                // earlier bind.
                holder.descriptionView.setVisibility(View.GONE);
                holder.descriptionView.setMaxLines(1);
                holder.descriptionView.setTextColor(mKpointConfig.getApplicationContext().getResources().getColor(R.color.darkgrey));
                mIsKapsuleExpired = false;
            }
            // setImageAlpha is called inside a NoSuchMethodError catch, so platforms without this
            // ImageView method only log a warning.
            try {
                holder.thumbImage.setImageAlpha(alphaValue);
            } catch (NoSuchMethodError e) {
                Log.w(TAG, e.getMessage());
            }

            isSupportedAvpFormat = BaseKLibUtil.checkIfOfflineVideoFormatSupported(kapsule);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Related lists show no download, overflow or delete controls. This runs after the earlier
        // blocks, so it overrides them.
        if (mKapsuleListType == KapsuleListType.Related) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.overflowButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        String thumb_url = "";
        try {
            if (kapsule.isDownLoaded_flag()) {
                thumb_url = "file://" + mMauMgr.getStorageManager().getKapsuleListDir(kapsule) + "/" + "thumb.jpg";
            }
            else {
                thumb_url = kapsule.getThumbnail_url();
            }

            ImageLoader imageLoader = KPointRESTClient.getInstance().getImageLoader();
            holder.thumbImage.setImageUrl(thumb_url, imageLoader);
        } catch (KPointApiException e) {
            // If resolving the local directory throws, the image URL is not set. The log shows the
            // URL as far as it was built, which is still empty when the storage call failed.
            Log.e(TAG,"Error while getting kapsule thumbnail url : " + thumb_url);
        }

        //if kapsule donot support latest kVT format
        if (mIsKapsuleExpired || !isSupportedAvpFormat) {
            // An offline HLS URL that is non-null and non-empty marks the kapsule as an older
            // offline format that can be downloaded again.
            boolean isOldVideo = false;
            if ((kapsule.getOfflineHLSUrl() != null) && (kapsule.getOfflineHLSUrl().length() > 0)) {
                isOldVideo = true;
            }
            String alertBoxText;
            String alertBoxTitle;
            // The message is chosen in order: expired first, then an old re-downloadable format,
            // and finally a format that cannot be re-downloaded and needs support.
            if (mIsKapsuleExpired) {
                alertBoxText = "This video has expired. Do you wish to download the video again?";
                alertBoxTitle = "Expired Video";
            }
            else if (isOldVideo) {
                alertBoxText = "This offline video format is not supported with lastest app." +
                        " Do you wish to download the video again?";
                alertBoxTitle = "Unsupported video format";
            }
            else {
                alertBoxText = "This offline video format is not supported with lastest app." +
                        " Please contact Acme support to generate offline video in new format.";
                alertBoxTitle = "Unsupported video format";
            }

            final String alertTitle = alertBoxTitle;
            final String alertMsg = alertBoxText;
            final boolean isOldKapsuleVideo = isOldVideo;
            // Blocked tiles get a click handler that receives the adapter, the chosen alert text,
            // the re-download flag, the holder and the kapsule, in place of playing the video.
            holder.getItemView().setOnClickListener(
                    new ExpiredOrVideoTileClickListener(this, alertTitle, alertMsg, isOldKapsuleVideo, holder, kapsule));
        } else {
            // Playable tiles start playback with -1 as the position argument and the adapter's
            // list type.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mKapsuleAdapterListener.onPlayKapsule(kapsule, -1,mKapsuleListType);
                }
            });
            // A long press opens the kapsule's highlights and returns true, so the long press is
            // consumed and does not also fire the normal click.
            holder.getItemView().setLongClickable(true);
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mKapsuleAdapterListener.onShowHighlights(kapsule, null);
                    return true;
                }
            });
        }
        // The same 1000 ms fade-in used for playlist and channel tiles runs at the end of every
        // kapsule bind.
        FadeInAnimation fadeInAnimation = new FadeInAnimation(holder.getItemView());
        fadeInAnimation.setDuration(1000).animate();

    }



}
