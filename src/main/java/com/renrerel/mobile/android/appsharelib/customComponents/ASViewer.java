/*
 * Image view that shows an appshare canvas. Decoded fragments are drawn into an off-screen bitmap,
 * which is then set as this view's image. A chosen region can be zoomed into as a separate image
 * view animated over the parent frame. draw has no effect until initCanvasToSize has run, and
 * setParentFrame is needed before zooming. The public entry points hop onto the UI thread of the
 * Activity held by ASManager and do nothing when none is set. While zoom is active, each draw
 * re-runs startZoom so the zoomed view follows canvas updates.
 */
package com.renrerel.mobile.android.appsharelib.customComponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrerel.android.basekvlib.interfaces.IViewZoomer;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareViewer;
import com.renrerel.mobile.android.appsharelib.core.ASManager;

public class ASViewer extends ImageView implements IAppshareViewer, IViewZoomer {
    private static final String TAG = ASViewer.class.getName();
    /**
     * Off-screen bitmap backing mASViewCanvas; it is wrapped and set as this view's image after
     * each draw.
     */
    private Bitmap mASBitmapForCanvas;
    private Canvas mASViewCanvas;
    /**
     * Running zoom animation; its listener clears it on end or cancel, and the next zoomIn or
     * zoomOut cancels it first.
     */
    private Animator mASZoomAnimator;
    /**
     * Scale at which the zoom view starts so it covers the source region; zoomOut animates back to
     * it.
     */
    private float mASZoomInitialScale;
    /**
     * Start bounds of the zoom, widened to match the view's aspect ratio, and reused by zoomOut.
     */
    private Rect mASZoomStartBounds;
    private FrameLayout mASParentViewLayout;
    private ImageView mASZoomView;
    /**
     * Set by startZoom's runnable and cleared by endZoom's runnable, both on the UI thread.
     */
    private boolean mIsZoomStarted = false;
    /**
     * Last region accepted by startZoom, laid out as left, top, height, width; draw reuses it.
     */
    float[] lastZoomRegion;

    public ASViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void zoomIn(float[] zoomRegion, Bitmap zoomBitmap) {

        final Activity activity = ASManager.getInstance().getActivity();

        if (activity == null) {
            return;
        }

        if (mASZoomAnimator != null) {
            mASZoomAnimator.cancel();
        }

        if (mASZoomView != null) {
            mASParentViewLayout.removeView(mASZoomView);
        }
        mASZoomView = new ImageView(activity.getApplicationContext());
        mASZoomView.setImageBitmap(zoomBitmap);

        Point globalOffset = new Point();
        mASZoomStartBounds = new Rect();
        Rect finalBounds = new Rect();

        // Index 3 is the width and index 2 the height, so they are added to left and top to get
        // right and bottom.
        mASZoomStartBounds.left = (int) zoomRegion[0];
        mASZoomStartBounds.top = (int) zoomRegion[1];
        mASZoomStartBounds.right = (int) (zoomRegion[0] + zoomRegion[3]);
        mASZoomStartBounds.bottom = (int) (zoomRegion[1] + zoomRegion[2]);


        // finalBounds receives this view's visible area in screen coordinates, and both rectangles
        // are shifted by the view's global offset, leaving finalBounds relative to the view's
        // top-left corner.
        getGlobalVisibleRect(finalBounds, globalOffset);
        mASZoomStartBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startAspectRatio = (float) finalBounds.width() / finalBounds.height();
        float finalAspectRatio = (float) mASZoomStartBounds.width() / mASZoomStartBounds.height();
        float startScale;
        // Widens the start bounds along one axis to the view's aspect ratio. Example: a 1000x500
        // view (ratio 2.0) and a 200x200 region (ratio 1.0) give scale 200/500 = 0.4 and
        // startScale 1000*0.4-200 = 200. Each side then grows by 100, so the start bounds become
        // 400x200.
        if (startAspectRatio > finalAspectRatio) {
            mASZoomInitialScale = (float) mASZoomStartBounds.height() / finalBounds.height();
            startScale = (finalBounds.width() * mASZoomInitialScale) - mASZoomStartBounds.width();
            float startOffset = startScale / 2;
            mASZoomStartBounds.left -= startOffset;
            mASZoomStartBounds.right += startOffset;
        } else {
            mASZoomInitialScale = (float) mASZoomStartBounds.width() / finalBounds.width();
            startScale = (finalBounds.height() * mASZoomInitialScale) - mASZoomStartBounds.height();
            float startOffset = startScale / 2;
            mASZoomStartBounds.top -= startOffset;
            mASZoomStartBounds.bottom += startOffset;
        }

        mASParentViewLayout.addView(mASZoomView);
        mASZoomView.setVisibility(View.VISIBLE);
        // Pivot at the top-left so scaling grows from the animated X/Y position rather than from
        // the centre.
        mASZoomView.setPivotX(0);
        mASZoomView.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        // Moves the zoom view from the widened region to the view's bounds while scaling it from
        // mASZoomInitialScale to full size.
        set.play(ObjectAnimator.ofFloat(mASZoomView,
                View.X, mASZoomStartBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mASZoomView,
                        View.Y, mASZoomStartBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mASZoomView,
                        View.SCALE_X, mASZoomInitialScale, 1f))
                .with(ObjectAnimator.ofFloat(mASZoomView,
                        View.SCALE_Y, mASZoomInitialScale, 1f));

        set.setDuration(150);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mASZoomAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mASZoomAnimator = null;
            }
        });
        set.start();
        // Stored after start so a later zoomIn or zoomOut can cancel it.
        mASZoomAnimator = set;
    }

    /**
     * Animates the zoom view back to the start bounds and initial scale, then hides it. The view
     * stays in the parent until the next zoomIn or invalidateZoom removes it.
     */
    private void zoomOut() {

        if (mASZoomView == null) {
            return;
        }

        if (mASZoomAnimator != null) {
            mASZoomAnimator.cancel();
        }

        // Captured locally so the listener hides this view even if a later zoomIn replaces
        // mASZoomView.
        final ImageView zoomView = mASZoomView;
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mASZoomView, View.X, mASZoomStartBounds.left))
                .with(ObjectAnimator.ofFloat(mASZoomView, View.Y, (int) (mASZoomStartBounds.top * 0.98885)))
                .with(ObjectAnimator.ofFloat(mASZoomView, View.SCALE_X, mASZoomInitialScale))
                .with(ObjectAnimator.ofFloat(mASZoomView, View.SCALE_Y, mASZoomInitialScale));
        set.setDuration(70);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                mASZoomAnimator = null;
                zoomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mASZoomAnimator = null;
                zoomView.setVisibility(View.GONE);
            }
        });
        set.start();
        mASZoomAnimator = set;
    }

    /**
     * Draw on Canvas Method
     */
    @Override
    public void draw(final Bitmap bitmap, final int left, final int top) {
        final Activity activity = ASManager.getInstance().getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mASViewCanvas == null) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                mASViewCanvas.drawBitmap(bitmap, left, top, null);
                ASViewer.this.setImageDrawable(new BitmapDrawable(activity.getResources(), mASBitmapForCanvas));

                // zoom is already started here, so startZoom only crops the last region again and
                // swaps the zoom view's bitmap.
                if (mIsZoomStarted) {
                    startZoom(lastZoomRegion);
                }
            }
        });

    }

    /**
     * Ends zooming
     */
    @Override
    public void endZoom() {
        final Activity activity = ASManager.getInstance().getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets this view back to full opacity before the zoom view animates out.
                mIsZoomStarted = false;
                ASViewer.this.setAlpha(1f);
                zoomOut();
            }
        });
    }

    /**
     * Initializes the Canvas bitmap with given height and width
     */
    @Override
    public void initCanvasToSize(int width, int height) {
        Log.i(TAG, "initCanvasToSize: width:" + width + ", height:" + height);
        // ARGB_8888 takes four bytes per pixel, so 1280 by 720 needs about 3.7 MB. Calling this
        // again replaces the canvas and drops earlier content. The drawing cache enabled below is
        // what startZoom crops from.
        mASBitmapForCanvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mASBitmapForCanvas.eraseColor(Color.WHITE);
        mASViewCanvas = new Canvas(mASBitmapForCanvas);
        setDrawingCacheEnabled(true);
    }

    /**
     * Invalidates the zoom
     */
    @Override
    public void invalidateZoom() {
        final Activity activity = ASManager.getInstance().getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Removes the zoom view at once, without animation; with mASZoomView null,
                // zoomIn's removal step is skipped next time.
                if (mASZoomView == null) {
                    return;
                }
                mASZoomView.setVisibility(View.GONE);
                mASParentViewLayout.removeView(mASZoomView);
                mASZoomView = null;
            }
        });
    }

    /**
     * Setter for the parent frame
     */
    @Override
    public void setParentFrame(FrameLayout frameLayout) {
        this.mASParentViewLayout = frameLayout;
    }

    /**
     * Starts zoom on the given region
     */
    @Override
    public void startZoom(final float[] region) {

        // The crop runs on the caller's thread and only the view update goes to the UI thread. A
        // region with zero width or height returns before lastZoomRegion is updated.
        Bitmap originalBitmap = getDrawingCache();

        if ((int)region[3] == 0 || (int)region[2] == 0) {
            return;
        }
        // createBitmap throws if the region runs past the cache bitmap, for example left 900 with
        // width 200 on a cache 1000 pixels wide.
        final Bitmap zoomBitmap = Bitmap.createBitmap(originalBitmap, (int) region[0], (int) region[1], (int) region[3], (int) region[2], null, false);
        lastZoomRegion = region;
        final Activity activity = ASManager.getInstance().getActivity();

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call animates in; while zoom is active, later calls only swap the
                // bitmap and keep the zoom view's position.
                if (mIsZoomStarted == false) {
                    mIsZoomStarted = true;
                    zoomIn(region, zoomBitmap);
                } else {
                    if (mASZoomView != null) {
                        mASZoomView.setImageBitmap(zoomBitmap);
                    }
                }
            }
        });
    }
}
