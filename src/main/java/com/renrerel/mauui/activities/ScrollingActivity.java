/*
 * Provides a shared collapsing-toolbar screen for subclasses. onCreate inflates the layout,
 * installs the toolbar with an up arrow, wires the floating button to the abstract onFabClick and
 * caches header views in protected fields. Subclasses then fill the header through the listener
 * methods, which look up the cover image, title and app bar again on each call, and they may
 * override setChannel and setPlaylist to draw metadata. onDestroy clears the button listener and
 * drops some of the cached view references.
 */
package com.renrerel.mauui.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.common.ui.listeners.IScrollingActivityListener;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.mobile.android.mauui.R;

/**
 *
 * Base Activity which has a {@link CollapsingToolbarLayout} layout defined.
 *
 *
 */
public abstract class ScrollingActivity extends BaseActivity implements IScrollingActivityListener {

    /**
     * Set in onCreate and cleared in onDestroy. Its click runs onFabClick, and it shows the
     * platform share icon until a subclass changes it.
     */
    protected FloatingActionButton fab;

    /**
     * Header views cached in onCreate for subclasses to fill. They are null before onCreate, and
     * the ones onDestroy clears are null again after it.
     */
    protected TextView videoCountText, subscribersCountText;
    protected RelativeLayout headerTextLayout;
    protected TextView channelTitleText ;
    protected ImageView shareImage;
    protected ImageView subscribeImage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every findViewById in this class depends on this layout. Without it those lookups return
        // null, and the casts and calls that follow would throw NullPointerException.
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_scrolling_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        Typeface typeface = TypefaceManager.getInstance(getAssets()).getRobotoLight();
        // Only the expanded title gets the Roboto Light face; setCollapsingToolbarTitle later sets
        // a bold face for the collapsed state.
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFabClick();
            }
        });
        fab.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_share,getTheme()));

        videoCountText = (TextView) findViewById(R.id.video_count);
        subscribersCountText = (TextView) findViewById(R.id.suscribers_count);
        headerTextLayout = (RelativeLayout) findViewById(R.id.custom_header_text_layout);
        channelTitleText = (TextView) findViewById(R.id.channelTitle);
        shareImage = (ImageView) findViewById(R.id.share);
        subscribeImage = (ImageView) findViewById(R.id.subscribe);

        KPointConfig kPointConfig = MauManager.getInstance().getKPointConfig();
        if (kPointConfig != null && kPointConfig.getKPointDomainPreferences() != null){
            kPointConfig.getKPointDomainPreferences().isExt_kapsule_sharing_flag();
        }

    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        if (null != fab){
            fab.setOnClickListener(null);
        }
        fab = null;
        videoCountText =null;
        subscribersCountText =null;
        headerTextLayout = null;
    }

    @Override
    public void setChannel(Channel channel) {
        // do nothing by default
        // implement metadata header in overriding method
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        // do nothing by default
        // implement metadata header in overriding method
    }

    @Override
    public void setCollapsingToolbarImageUrl(String url,String colourString) {

        NetworkImageView coverImage = (NetworkImageView) findViewById(R.id.backdrop_cover);
         // The literal "Playlist" leaves the background colour unchanged. Any other value goes to
         // Color.parseColor, for example "#FF5722", and a string it cannot parse throws
         // IllegalArgumentException.
         if (!"Playlist".equals(colourString)) {
            coverImage.setBackgroundColor(Color.parseColor(colourString));
        }

        NetworkImageView headerImageNetworkImageView = (NetworkImageView) findViewById(R.id.backdrop_image);
        // The bitmap is fetched through the image loader of the REST client singleton.
        headerImageNetworkImageView.setImageUrl(url, KPointRESTClient.getInstance().getImageLoader());
    }

    @Override
    public void setCollapsingToolbarTitle(String title) {

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
		collapsingToolbarLayout.setTitle(title);
        // A transparent expanded title hides the text while the bar is open, so the title only
        // appears, in black bold, once the bar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
    }

    protected abstract void onFabClick();

    @Override
    public void showHideAppBarLayout(boolean show, boolean animated) {

        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (show) {
            mAppBarLayout.setExpanded(true, true);
        } else {
            if (animated) {
                mAppBarLayout.setExpanded(false, true);
            } else {
                mAppBarLayout.setExpanded(false, false);
            }
        }
    }
}
