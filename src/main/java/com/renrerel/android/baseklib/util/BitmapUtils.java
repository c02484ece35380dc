package com.renrerel.android.baseklib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    /**
     * Decodes the image file, sampled down to about the requested size to save memory.
     *
     * @param file      image file
     * @param reqWidth  requested width
     * @param reqHeight requested height
     * @return the decoded bitmap, or null if the file can not be decoded
     */
    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this pass reads only the size into options and allocates no
        // pixels, so its return value is not used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // The sample size must be set before the second decode because it is read from the same
        // options object.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = true; // the slide view draws the scribbles on it
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * @return the largest power of 2 that keeps both sides of the image at least as large as requested
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If neither side is larger than requested, the sample size stays 1, so images are never
        // scaled up.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Example: a 4000x3000 image with 1000x750 requested halves to 2000x1500, and the
            // sample size grows 1, 2, 4, then stops at 4, giving 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
