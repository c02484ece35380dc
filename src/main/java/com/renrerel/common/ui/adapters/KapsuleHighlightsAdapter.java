/*
 * Shows a kapsule's bookmarks as highlight rows. Each row has a thumbnail, loaded through the
 * shared REST client's Volley image loader or replaced by a placeholder, then capitalized text
 * ending in a period, then "@" and the formatted relative offset in the theme accent color, and an
 * accent-tinted share button. Taps on a row or on its share button go to KapsuleHighlightsHelper.
 * The accent color and the share drawable are computed once in the constructor from the user's
 * domain. reset drops all held references, after which getItemCount reports zero.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.animations.ScaleInAnimation;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.helper.KapsuleHighlightsHelper;

import java.util.List;

public class KapsuleHighlightsAdapter extends RecyclerView.Adapter<KapsuleHighlightsAdapter.HighlightViewHolder>
{
    private List<KapsuleBookmark> mList;
    private Kapsule kapsule;
    private Context mContext;
    private static final String TAG = "com.renrerel.common.ui.adapters.KapsuleHighlightsAdapter";
    private KapsuleHighlightsHelper mHighlightHelper;
    private KPointConfig config;
    private int themeAccentColor;
    private Drawable themedShareDrawable;

    public KapsuleHighlightsAdapter(Context context, Kapsule kapsule, List<KapsuleBookmark> bookmarks, KapsuleHighlightsHelper highlightHelper, KPointConfig config)
    {
        this. mContext = context;
        this. kapsule = kapsule;
        this. mList = bookmarks;
        this. mHighlightHelper = highlightHelper;
        this. config = config;
        // This requires config and config.getUser() to be non-null at construction; the color is
        // resolved once and reused for every row.
        this. themeAccentColor = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(config.getUser().getDomain()));
        themedShareDrawable = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.ic_action_share_white, 0, themeAccentColor);
    }

    /**
     * Upper-cases only the first character, so "intro" becomes "Intro". The string must be
     * non-empty or charAt(0) throws, which is why empty bookmark text is replaced first.
     */
    private static String capitalize(String s)
    {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, which is the state reset leaves behind.
        return mList == null ? 0 : mList.size();
    }

    /**
     * onBindViewHolder reads mContext, mList and config, so it must not run after this call; share
     * and row listeners already bound check the helper for null and then do nothing.
     */
    public void reset()
    {
        mList = null;
        config = null;
        kapsule = null;
        mContext = null;
        mHighlightHelper = null;
        themedShareDrawable = null;
    }

    public class HighlightViewHolder extends RecyclerView.ViewHolder
    {
        protected NetworkImageView thumbnailImage;
        protected TextView textView;
        protected TextView relOffsetView;
        protected ImageView shareButton;
        public HighlightViewHolder(View view)
        {
            super(view);

            thumbnailImage = view.findViewById(R.id.kpoint_artifact_thumbnail_image);
            textView = view.findViewById(R.id.kpoint_artifact_text);
            relOffsetView = view.findViewById(R.id.kpoint_artifact_rel_offset);
            shareButton = view.findViewById(R.id.kpoint_artifact_share_imagebutton);
        }

        public View getItemView()
        {
            return this.itemView;
        }
    }

    /**
     * Only the context is replaced; the accent color and share drawable from the constructor are
     * not recomputed.
     */
    public void setContext(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder holder, int position)
    {

        final KapsuleBookmark bookmark = mList.get(position);
        Typeface robotoLightTypeface = TypefaceManager.getInstance(mContext.getAssets()).getRobotoLight();

        holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int placeHolderDrawable = R.drawable.kpoint_bookmark_black;
        String thumbnailPath = bookmark.getThumbnail_path();
        // A null path, the literal text "null" in any case, or an empty path counts as no
        // thumbnail. Otherwise the image comes from the separate thumbnail URL, so the path only
        // decides whether a load happens.
        if(thumbnailPath == null || thumbnailPath.equalsIgnoreCase("null") || thumbnailPath.length() <=0)
        {
            holder.thumbnailImage.setImageResource(placeHolderDrawable);
        }
        else
        {
            String thumbUrl = bookmark.getThumbnail_Url();
            KPointRESTClient restClient = KPointRESTClient.getInstance();
            ImageLoader thumbImageLoader  = restClient.getImageLoader();
            holder.thumbnailImage.setImageUrl(thumbUrl, thumbImageLoader);
        }
        String text = bookmark.getText();
        if(text == null || text.length() == 0)
        {
            // Empty or missing bookmark text falls back to the no_text string resource, so
            // capitalize always gets a non-empty value.
            text = mContext.getResources().getString(R.string.no_text);
        }
        if(text != null)
        {
            holder.textView.setText(capitalize(text) + ".");
        }
        holder.textView.setTypeface(robotoLightTypeface);
        String kapsuleRelOffset = KapsuleViewUtil.getFormattedTime(bookmark.getRel_offset());
        // The offset is shown with an "@" prefix, in whatever form
        // KapsuleViewUtil.getFormattedTime returns.
        holder.relOffsetView.setText("@" + kapsuleRelOffset);
        holder.relOffsetView.setTypeface(robotoLightTypeface);
        // The bookmark is also tagged on the share button, so other code can reach it from the
        // view.
        holder.shareButton.setTag(bookmark);

        // Listeners are attached only if a helper exists at bind time. The checks inside them
        // cover a reset that happens after binding.
        if(mHighlightHelper != null)
        {
            holder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(mHighlightHelper == null)
                    {
                        return;
                    }
                    mHighlightHelper.onShareKapsuleHighlight(bookmark);
                }
            });
            holder.getItemView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(mHighlightHelper == null)
                    {
                        return;
                    }
                    mHighlightHelper.onSelectKapsuleHighlight(bookmark);
                }
            });
        }

        int lightestColor = android.R.color.white;

        // Rows alternate colors: even positions (0, 2, 4) get lightest gray and odd ones get
        // white. Both branches set a color, so a recycled row never keeps the other shade.
        if(position % 2 == 0)
        {
            lightestColor = R.color.lightestgray;
            holder.getItemView().setBackgroundColor(mContext.getResources().getColor(lightestColor));
        }
        else
        {
            holder.getItemView().setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        holder.shareButton.setImageDrawable(themedShareDrawable);
        holder.relOffsetView.setTextColor(themeAccentColor);

        // Only the visible case is set here; otherwise the button keeps the visibility it has from
        // the layout.
        if (config.getKPointDomainPreferences().isExt_kapsule_sharing_flag()){
            holder.shareButton.setVisibility(View.VISIBLE);           }

        if(holder.getItemView() != null) {
            // The scale-in runs for 500 ms on every bind, so rows animate again whenever they are
            // rebound while scrolling.
            new ScaleInAnimation(holder.getItemView()).setDuration(500L).animate();
        }
    }


    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The tile is inflated without attaching it, because RecyclerView adds it to the parent.
        View tileItem = inflater.inflate(R.layout.kpoint_kapsule_highlight_view, viewGroup, false);
        HighlightViewHolder rcv = new HighlightViewHolder(tileItem);
        tileItem.setTag(rcv);
        return rcv;
    }

}
