/*
 * Turns template URLs stored in KapsulePlaybackInfo into playable paths. Each method URL-decodes
 * the template as UTF-8, strips all whitespace, and replaces a fixed placeholder with the caller's
 * value.
 */
package com.renrerel.android.kapsule.view.helpers;

import android.util.Log;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleMediaHelper;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class KapsuleMediaHelper implements IKapsuleMediaHelper {

    private static final String TAG = KapsuleMediaHelper.class.getName();

    private Kapsule kapsule;
    private KapsulePlaybackInfo kapPlaybackInfo;

    public KapsuleMediaHelper(Kapsule kapsule, KapsulePlaybackInfo playbackInfo) {
        this.kapsule = kapsule;
        this.kapPlaybackInfo = playbackInfo;
    }

    /**
     * Decodes the thumbnail base path and substitutes the thumbnail placeholder.
     */
    @Override
    public String getFishEyeThumbnailPath(String ticks) {
        String thumbPath = null;
        try {
            // URLDecoder turns '+' and %20 into spaces, and replaceAll then removes every
            // whitespace run. For example, "a%20b+<<THUMBPATH>>" decodes to "a b <<THUMBPATH>>",
            // which becomes "ab<<THUMBPATH>>".
            thumbPath = URLDecoder.decode(kapPlaybackInfo.getThumbnail_base_path(), "UTF-8").replaceAll("\\s+", "");
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "getFishEyeThumbnailPath - " + ex.getLocalizedMessage());
            return null;
        }
        // replace is literal and covers every occurrence, so ticks "120" turns "ab<<THUMBPATH>>"
        // into "ab120".
        return thumbPath.replace("<<THUMBPATH>>", ticks);
    }

    @Override
    public String getMediaPath(String startTime) {
        String path;
        try {
            path = URLDecoder.decode(kapPlaybackInfo.getMedia_url(), "UTF-8").replaceAll("\\s+", "");
        } catch (UnsupportedEncodingException exc) {
            Log.e(TAG, "getMediaPath - " + exc.getLocalizedMessage());
            return null;
        }

        // Same decoding and stripping as the thumbnail path, with <<FILENAME>> replaced by
        // startTime.
        return path.replace("<<FILENAME>>", startTime);
    }
}
