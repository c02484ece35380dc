package com.renrerel.android.baseklib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renrerel.android.baseklib.util.BaseKLibUtil;

/**
 * Draws round tiles holding the first letter of a name, in a colour picked from a key, to stand in for a
 * picture of a user.
 */
public class LetterTileProvider {

    private final Resources mResources;
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();
    /**
     * Reused by every call, as are mPaint and mBounds, so calls on one instance must not run at
     * the same time.
     */
    private final char[] mFirstChar = new char[1];

    public LetterTileProvider(Context context) {
        mResources = context.getResources();
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    }

    /**
     * @param displayName name whose first letter is drawn
     * @param key         picks the colour of the tile, so that the same key always gets the same colour
     * @param width       width of the tile in dp
     * @param height      height of the tile in dp
     * @return a round letter tile
     */
    public Drawable getRoundedLetterTile(String displayName, String key, int width, int height) {
        float density = mResources.getDisplayMetrics().density;
        // dp to pixels, e.g. 40 dp at density 2.0 gives 80 px; a size rounding to 0 px makes
        // createBitmap throw IllegalArgumentException.
        int widthPx = Math.round(width * density);
        int heightPx = Math.round(height * density);
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // parseColor throws IllegalArgumentException when the returned string is not a colour it
        // understands.
        circlePaint.setColor(Color.parseColor(BaseKLibUtil.get_ThemeColor(key)));
        // The circle fills the smaller side; a tile that is not square keeps transparent margins
        // on the longer side.
        canvas.drawCircle(widthPx / 2f, heightPx / 2f, Math.min(widthPx, heightPx) / 2f, circlePaint);

        // A null or empty name gives a plain coloured circle with no letter.
        if (displayName != null && displayName.length() > 0) {
            mFirstChar[0] = Character.toUpperCase(displayName.charAt(0));
            mPaint.setTextSize(Math.min(widthPx, heightPx) / 2f);
            mPaint.getTextBounds(mFirstChar, 0, 1, mBounds);
            // Align.CENTER centres the letter horizontally; moving the baseline down by half the
            // glyph height centres it roughly vertically.
            canvas.drawText(mFirstChar, 0, 1, widthPx / 2f, heightPx / 2f + (mBounds.bottom - mBounds.top) / 2f, mPaint);
        }
        return new BitmapDrawable(mResources, bitmap);
    }
}
