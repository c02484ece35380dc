/*
 * Builds one enlarged page per bookmark for a ViewPager. Each page shows the caption in Roboto
 * Light and a thumbnail, and a single tap reports the page position to the listener as a
 * visual-mark artifact click. The thumbnail path goes through the session's media helper when a
 * session exists, otherwise the bookmark's own URL is used, and a built-in bookmark drawable
 * covers a missing path. Pages are the inflated views themselves, so isViewFromObject compares
 * identity and destroyItem removes that view. After reset every reference is null, so getCount
 * reports zero pages.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.views.TouchImageView;

import java.util.List;

/**
 * @class VismarksPagerAdapter
 *
 * Adapter that sets up the enlarged Vismarks pages for a Kapsule
 */
public class VismarksPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<KapsuleBookmark> mList;
    private IKapsuleViewSession kvSession;
    /**
     * This field and the caption field hold only the views of the most recently instantiated page,
     * since each instantiateItem call overwrites them.
     */
    private TouchImageView mVismarkImageView;
    private TextView mVismarkText;
    private Kapsule mKapsule;
    private IOnKapsuleVismarkClickedListener mOnVismarkClickedListener;

    public VismarksPagerAdapter(Context context, IKapsuleViewSession session, List<KapsuleBookmark> mBookmarkList, Kapsule kapsule, IOnKapsuleVismarkClickedListener
                                vismarkClickedListener){
        mContext = context;
        mList = mBookmarkList;
        kvSession = session;
        mKapsule = kapsule;
        mOnVismarkClickedListener = vismarkClickedListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the View that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The list is null after reset, which gives an empty pager instead of a crash.
        if( mList == null )
            return 0;
        else
            return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // inflate the enlarged vismark layout using LayoutInflater
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false is required because the view is added to the container
        // explicitly below.
        final View itemView = inflater.inflate(R.layout.vizmarks_view_enlarged, container, false);

        // get the current item to be displayed
        KapsuleBookmark bookmark = mList.get(position);

        // get the elements
        mVismarkImageView = (TouchImageView) itemView.findViewById( R.id.vismark_image_pager);
        mVismarkText = (TextView)itemView.findViewById( R.id.vismark_text_pager);

        // Both double-tap callbacks return false, so only a confirmed single tap, which
        // GestureDetector reports once a double tap is ruled out, is handled.
        mVismarkImageView.setOnDoubleTapListener( new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The page position is captured per page, and the two object arguments are passed
                // as null. The listener is null after reset.
                mOnVismarkClickedListener.onKapsuleArtifactClicked(position,
                        IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark,
                        null, null, false);
                return true;
            }
        });

        // The typeface comes from a singleton manager built from the app's assets.
        Typeface typeface = TypefaceManager.getInstance(mContext.getAssets()).getRobotoLight();

        mVismarkText.setTypeface(typeface);
        int thumbnailResourceId = R.drawable.kpoint_bookmark_black;

        String thumbnailPath = bookmark.getThumbnail_path();
        String captionText = bookmark.getText();
        String thumbnailUrl;
        mVismarkText.setText(captionText);

        // A null path, the literal text "null" in any case, and an empty string all count as no
        // thumbnail. For example, "NULL" falls through to the built-in drawable.
        if( (thumbnailPath != null) && (!thumbnailPath.equalsIgnoreCase("null")) && (thumbnailPath.length() > 0) ) {
            // With a session, the stored path is resolved by the media helper. Without one, the
            // path only gates the branch and the bookmark's URL is loaded.
            if( kvSession != null ) {
                thumbnailUrl = kvSession.getKapsuleMediaHelper().getFishEyeThumbnailPath(thumbnailPath);
            }
            else {
                thumbnailUrl = bookmark.getThumbnail_Url();
            }
            ImageLoader mImageLoader = KPointRESTClient.getInstance().getImageLoader();
            mVismarkImageView.setImageUrl(thumbnailUrl, mImageLoader);
        }
        else {
            mVismarkImageView.setImageResource(thumbnailResourceId);
        }

        // PagerAdapter requires the page to be added to the container here.
        container.addView(itemView);

        // The returned view is the key object that isViewFromObject and destroyItem later receive.
        return itemView;
    }


    /**
     * After this, instantiateItem would fail on the null context and list.
     */
    public void reset() {
        mContext = null;
        mList = null;
        kvSession = null;
        mVismarkImageView = null;
        mVismarkText = null;
        mKapsule = null;
        mOnVismarkClickedListener = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
