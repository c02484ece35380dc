/*
 * Static checks on a kapsule's meta info that classify its media: audio-only, HLS availability,
 * video-only, and whether it fits a single pane over its timeline. isSinglePaneKapsule builds on
 * isVideoOnlyKapsule. The audio-only and HLS checks return false when AV is not flagged present or
 * its media info is missing.
 */
package com.renrerel.android.kapsule.view.util;

import android.util.Log;

import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;

import java.util.List;

public final class KapsuleUtil {

    private static final String TAG = KapsuleUtil.class.getName();

    public static Boolean isAudioOnlyKapsule(final KapsuleMetaInfo kapsuleMetaInfo) {

        if (kapsuleMetaInfo.isAVPresent() && (kapsuleMetaInfo.getAVMediaInfo() != null)) {
            if (kapsuleMetaInfo.getAVMediaInfo().isAudioOnlyMedia()) {
                Log.i(TAG, "isAudioOnlyKapsule: true");
                return true;
            }
        }

        Log.i(TAG, "isAudioOnlyKapsule: false");
        return false;
    }


    public static Boolean isHLSPresent(KapsuleMetaInfo kapsuleMetaInfo) {

        if (kapsuleMetaInfo.isAVPresent() && (kapsuleMetaInfo.getAVMediaInfo() != null)) {
            final String path = kapsuleMetaInfo.getAVMediaInfo().getHLSMasterpath();

            Log.d(TAG, "isHLSPresent: path: " + path);

            // An empty master path counts as no HLS.
            if ((path != null) && (path.length() > 0)) {
                Log.i(TAG, "isHLSPresent: true");
                return true;
            }
        }

        Log.i(TAG, "isHLSPresent: false");
        return false;
    }

    /**
     * Resolve in respect to time - i.e for every time if less than 2 media then single pane
     */
    public static Boolean isSinglePaneKapsule(final  KapsuleMetaInfo kapsuleMetaInfo, final List<KapsuleTimeLine> kapsuleTimeLineArrayList) {

        Boolean singlePane = true;

        // Video-only kapsules count as single pane without the timeline being read.
        if (isVideoOnlyKapsule(kapsuleMetaInfo)) {
            return true;
        }

        // Any timeline entry with two or more media needs a split view; e.g. entries with 1, 1 and
        // 2 media give false. An empty list keeps the default of true.
        for (KapsuleTimeLine kapsuleTimeLine : kapsuleTimeLineArrayList) {
            if (kapsuleTimeLine.getMedia().size() > 1) {
                singlePane = false;
                break;
            }
        }

        return singlePane;
    }

    public static Boolean isVideoOnlyKapsule(final KapsuleMetaInfo kapsuleMetaInfo) {
        // Video-only means AV present and none of slides, scribbling, AS or MS.
        if (kapsuleMetaInfo.isAVPresent() &&
                !kapsuleMetaInfo.isSlidePresent() &&
                !kapsuleMetaInfo.isScribblingPresent() &&
                !kapsuleMetaInfo.isASPresent() &&
                !kapsuleMetaInfo.isMSPresent()
                ) {
            return true;
        }

        return false;
    }
}
