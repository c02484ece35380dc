/*
 * Lists a kapsule's bookmarks in a RecyclerView. Each row shows a thumbnail, the capitalised
 * bookmark text, a formatted time offset and a share icon. The share icon is white on the row at
 * mPreviousIndex and tinted with the domain's accent colour on every other row; both drawables are
 * built once in the constructor. Share taps and row taps both go to one listener, and the share
 * button carries its bookmark as a tag. reset clears the session, context, list, listener and
 * drawables; setContext and the listener setter can attach them again.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;

import java.util.List;

public class KapsuleBookmarksAdapter extends RecyclerView.Adapter<KapsuleBookmarksAdapter.BookmarkViewHolder>{

    private Context                             mContext;
    private KPointConfig                        config;
    private Kapsule                             kapsule;
    private IKapsuleViewSession                 kvSession;
    private List<KapsuleBookmark>               mList;

    private IOnKapsuleVismarkClickedListener    listener;

    private static final String TAG                 = KapsuleBookmarksAdapter.class.getCanonicalName();

    /**
     * The position whose share icon is drawn white. It is set from outside and starts at 0, so the
     * first row is white until it is changed.
     */
    private int mPreviousIndex;

    private Drawable    whiteShareDrawable;
    private Drawable    themedShareDrawable;
    private int         themeColour;

    public KapsuleBookmarksAdapter(Context context,
                                   KPointConfig config,
                                   Kapsule kapsule,
                                   IKapsuleViewSession kvSession,
                                   List<KapsuleBookmark> list,
                                   IOnKapsuleVismarkClickedListener listener) {

        this.mContext       = context;
        this.config         = config;
        this.kapsule        = kapsule;
        this.kvSession      = kvSession;
        this.mList          = list;
        this.listener       = listener;

        whiteShareDrawable      = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.ic_action_share_white, Color.TRANSPARENT, 0x00FFFFFF);

        // The accent colour comes from the current play's user domain. kvSession and that chain
        // must be non-null when the adapter is built.
        themeColour             = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(kvSession.getConfigForCurrentKapsulePlay().getUser().getDomain()));
        themedShareDrawable     = BaseKLibUtil.getColoredDrawable(mContext, R.drawable.ic_action_share_white, Color.TRANSPARENT, themeColour);

    }

    /**
     * Uppercases only the first character and leaves the rest unchanged, for example "good point"
     * becomes "Good point". The input must be non-empty because charAt(0) is read.
     */
    private String capitalize(String input){

        String capit = Character.toUpperCase(input.charAt(0)) + input.substring(1);

        return capit;

    }

    @Override
    public int getItemCount() {

        // After reset the list is null, so no rows are bound.
        if(mList == null)
            return 0;
        else
            return mList.size();

    }

    public int getPreviousIndex() {

        return mPreviousIndex;

    }

    /**
     * kapsule and config are kept. Binding again needs the context and list restored, because
     * onBindViewHolder reads both.
     */
    public void reset() {

        this.kvSession      = null;
        this.mContext       = null;

        this.mList          = null;
        this.listener       = null;

        this.whiteShareDrawable     = null;
        this.themedShareDrawable    = null;

    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setIOnKapsuleVismarkClickedListener(IOnKapsuleVismarkClickedListener listener) {
        this.listener = listener;
    }

    public void setPreviousIndex(int mPreviousIndex) {

        this.mPreviousIndex = mPreviousIndex;

    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder{

        protected NetworkImageView thumbnailImage;
        protected TextView textView;
        protected TextView offsetView;

        protected ImageView shareButton;

        public BookmarkViewHolder(View itemView) {

            super(itemView);

            thumbnailImage  = (NetworkImageView) itemView.findViewById(R.id.kpoint_artifact_thumbnail_image);
            textView        = (TextView) itemView.findViewById(R.id.kpoint_artifact_text);
            offsetView      = (TextView) itemView.findViewById(R.id.kpoint_artifact_rel_offset);

            shareButton     = (ImageView) itemView.findViewById(R.id.kpoint_artifact_share_imagebutton);

        }

        public View getItemView() {

            return this.itemView;

        }

    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kpoint_kapsule_artifact_view, parent, false);

        BookmarkViewHolder vh = new BookmarkViewHolder(v);

        // The holder is also stored on the root view, so code holding only the view can recover
        // it.
        v.setTag(vh);

        return vh;

    }

    @Override
    public void onBindViewHolder(final BookmarkViewHolder holder, final int position) {

        final KapsuleBookmark bookmark = mList.get(position);

        TypefaceManager tfm         = TypefaceManager.getInstance(mContext.getAssets());
        Typeface        rL          = tfm.getRobotoLight();

        holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int defaultImage = R.drawable.kpoint_bookmark_black;

        // The bookmark id is the thumbnail key when it is non-empty and not the literal "null".
        // With a session, id "abc" becomes the media helper's fish-eye path for "abc.jpg". Without
        // a session, the bookmark's own thumbnail URL is used. Otherwise the row shows the default
        // bookmark icon.
        String thumb = bookmark.getBookmarkId();

        if(thumb != null && !thumb.equalsIgnoreCase("null") && thumb.length() > 0) {

            if(kvSession != null) {
                thumb = kvSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(thumb + ".jpg");
            }
            else
                thumb = bookmark.getThumbnail_Url();

            ImageLoader mImageLoader = KPointRESTClient.getInstance().getImageLoader();

            holder.thumbnailImage.setImageUrl(thumb, mImageLoader);

        }
        else
            holder.thumbnailImage.setImageResource(defaultImage);


        // Missing or empty text is replaced by the no_text string, then capitalised and given a
        // trailing period, for example "intro" becomes "Intro.".
        String text = bookmark.getText();

        if(text == null || text.length() == 0)
            text = mContext.getResources().getString(R.string.no_text);

        if(text != null)
            holder.textView.setText(capitalize(text) + ".");

        holder.textView.setTypeface(rL);

        String formattedTime = KapsuleViewUtil.getFormattedTime(bookmark.getRel_offset());

        holder.offsetView.setText(formattedTime);
        holder.offsetView.setTypeface(rL);

        // The bookmark is tagged on the button so the listener can read it from the clicked view.
        // The listener must also implement View.OnClickListener, because it is cast to that type
        // here.
        holder.shareButton.setTag(bookmark);

        if(listener != null){

            holder.shareButton.setOnClickListener((View.OnClickListener)listener);

        }

        int white = mContext.getResources().getColor(android.R.color.white);

        // Both branches set a drawable, so a recycled row never keeps the icon from its previous
        // position.
        if(mPreviousIndex == position){
            //set drawable to white
            holder.shareButton.setImageDrawable(whiteShareDrawable);

            boolean isColorDark = BaseKLibUtil.isColorDark(themeColour);

        }
        else{
            //set drawable to theme colour
            holder.shareButton.setImageDrawable(themedShareDrawable);

        }

        // The listener is read at tap time, so after reset a row tap does nothing. The reported
        // position is the one captured when the row was bound.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener == null)
                    return;

                listener.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark, null, null, false);

            }
        });

    }
}
