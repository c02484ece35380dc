/*
 * Shows a kapsule's visual bookmarks in a RecyclerView as thumbnail tiles, each with a formatted
 * offset label. onBindViewHolder picks a thumbnail source, sets the label and its font, and dims
 * every tile except the pager page once setPageIndex has chosen one. The constructor receives a
 * single listener used in two roles. It is the pager listener for taps on the label's right-side
 * drawable. Cast to the vismark listener, it also handles row click and long click. reset nulls
 * every reference, and setContext must supply a context again before binding.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.listeners.DrawableClickListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.IShowPagerViewListener;

import java.util.List;

/**
 * @Description : Adapter for Vismarks List
 */
public class KapsuleVismarksAdapter extends RecyclerView.Adapter<KapsuleVismarksAdapter.VismarksViewHolder> {
    /**
     * Log tag, taken from the class's canonical name.
     */
    private static final String TAG = KapsuleVismarksAdapter.class.getCanonicalName();
    private Context mContext;
    private Kapsule kapsule;
    private IKapsuleViewSession kvSession;
    private IShowPagerViewListener showPageViewListenr;
    private IOnKapsuleVismarkClickedListener vismarkClickListenr;
    private List<KapsuleBookmark> mList;
    /**
     * Row whose offset text is turned white; it defaults to 0.
     */
    private int mPreviousIndex;
    /**
     * -1 means no pager page is chosen, and every tile is drawn fully opaque.
     */
    private int mViewPagerIndex = -1;

    public KapsuleVismarksAdapter(Context context, Kapsule kapsule, IKapsuleViewSession kvSession,
                                  List<KapsuleBookmark> list, IShowPagerViewListener listener) {
        Log.i(TAG, "KapsuleVismarksAdapter: creating");
        mContext = context;
        this.kapsule = kapsule;
        this.kvSession = kvSession;
        mList = list;
        showPageViewListenr = listener;
        // The same object is used as both listeners. A non-null listener that does not implement
        // IOnKapsuleVismarkClickedListener makes this cast throw ClassCastException.
        vismarkClickListenr = (IOnKapsuleVismarkClickedListener) listener;
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    public int getPreviousIndex() {
        return mPreviousIndex;
    }

    public void reset() {
        kvSession = null;
        mContext = null;
        mList = null;
        showPageViewListenr = null;
        kapsule = null;
        vismarkClickListenr = null;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPageIndex(int index) {
        mViewPagerIndex = index;
    }

    public void setPreviousIndex(int i) {
        this.mPreviousIndex = i;
    }

    @Override
    public void onBindViewHolder(VismarksViewHolder vismarksViewHolder, final int position) {
        KapsuleBookmark vismark = mList.get(position);

        TypefaceManager manager = TypefaceManager.getInstance(mContext.getAssets());
        Typeface robotolight = manager.getRobotoLight();

        // CENTER_INSIDE scales the image down to fit without cropping.
        vismarksViewHolder.thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int default_watermark;

        default_watermark = R.drawable.kpoint_kapsule_tile_with_bg;

        String url = vismark.getThumbnail_path();
        // A thumbnail path counts as missing when it is null, empty or the literal text "null";
        // the watermark drawable is then shown instead.
        if (url != null && !url.equalsIgnoreCase("null") && url.length() > 0) {
            // With a session, the path is converted by the media helper. Without one, the
            // bookmark's own thumbnail URL is used and the path is ignored. Either way, the
            // NetworkImageView loads the image through the shared ImageLoader.
            if (null != kvSession) {
                url = kvSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(url);
            } else {
                url = vismark.getThumbnail_Url();
            }
            ImageLoader loader = KPointRESTClient.getInstance().getImageLoader();
            vismarksViewHolder.thumbnailImageView.setImageUrl(url, loader);
        } else {
            vismarksViewHolder.thumbnailImageView.setImageResource(default_watermark);
        }
        vismarksViewHolder.offsetTextView.setTypeface(robotolight);

        // Only touches on the label's right drawable open the pager at this position. Returning
        // true marks those touches as handled.
        vismarksViewHolder.offsetTextView.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(vismarksViewHolder.offsetTextView) {
            @Override
            public boolean onDrawableClick() {
                showPageViewListenr.onShowPagerView(position);
                return true;
            }
        });
        String time = KapsuleViewUtil.getFormattedTime(vismark.getRel_offset());
        vismarksViewHolder.offsetTextView.setText(time);
        // Only the highlighted row's label is changed here; other rows keep the color already on
        // the view.
        if (mPreviousIndex == position) {
            vismarksViewHolder.offsetTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
        // With a page chosen, only that tile stays at alpha 255. For example, with the page index
        // at 2, position 2 draws at 255 and every other tile at 90, which is about 35% opacity.
        if (mViewPagerIndex != -1) {
            if (mViewPagerIndex != position) {
                vismarksViewHolder.thumbnailImageView.setImageAlpha(90);
            } else {
                vismarksViewHolder.thumbnailImageView.setImageAlpha(255);
            }
        } else {
            vismarksViewHolder.thumbnailImageView.setImageAlpha(255);
        }
        vismarksViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vismarkClickListenr == null) {
                    return;
                }
                // A click reports the position as a visual-mark artifact with no extra objects.
                vismarkClickListenr.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark, null, null, false);
            }
        });

        vismarksViewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (vismarkClickListenr == null) {
                    // Returning false leaves the long press unhandled when there is no listener.
                    // Returning true below consumes it.
                    return false;
                }
                vismarkClickListenr.onKapsuleArtifactLongClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark);
                return true;
            }
        });

    }

    @Override
    public VismarksViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The row is inflated without attaching, because RecyclerView adds it itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vismarks_view, parent, false);
        VismarksViewHolder vismarksViewHolder = new VismarksViewHolder(rowView);
        rowView.setTag(vismarksViewHolder);
        return vismarksViewHolder;
    }

    public class VismarksViewHolder extends RecyclerView.ViewHolder {

        protected NetworkImageView thumbnailImageView;
        protected TextView offsetTextView;

        public VismarksViewHolder(final View itemView) {
            super(itemView);
            // The layout's vismark_image must be a NetworkImageView, because URL loading in
            // binding depends on it.
            thumbnailImageView = (NetworkImageView) itemView.findViewById(R.id.vismark_image);
            offsetTextView = (TextView) itemView.findViewById(R.id.vismark_image_text);
        }

        public View getItemView() {
            return itemView;
        }
    }

}
