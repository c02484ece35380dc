/*
 * Keeps the media-on-demand clip data of a kapsule and forwards playback positions to a
 * KapsuleViewTimelineSyncHelper, which receives the clip list at construction. Regular playback
 * calls processMediaOnDemand and jumps call seekMediaOnDemand. Each asks the sync helper to handle
 * clip begins and then clip ends at the given position. The previous and most recent clip fields
 * are plain holders that outside callers write and read. reset clears everything, after which the
 * position methods only log and return.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.util.Log;

import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.MediaInfo;
import com.renrerel.android.kapsule.view.ui.interfaces.IMediaOnDemandHelper;

import java.util.List;

public class MediaOnDemandHelper implements IMediaOnDemandHelper {

    private static final String TAG = MediaOnDemandHelper.class.getName();

    private MediaClipInfo mRecentModMediaClipInfo;
    private MediaClipInfo mPreviousModMediaClipInfo;

    private MediaInfo mModMediaInfo;
    private KapsuleViewTimelineSyncHelper mKapViewTimelineSyncHelper;

    /**
     * Both arguments must be non-null, since the clip list is read and pushed to the sync helper
     * right away.
     */
    public MediaOnDemandHelper(MediaInfo modMediaInfo, KapsuleViewTimelineSyncHelper kapViewTimelineSyncHelper) {
        mRecentModMediaClipInfo = null;
        mPreviousModMediaClipInfo = null;
        mModMediaInfo = null;
        mKapViewTimelineSyncHelper = null;

        Log.i(TAG, "MediaOnDemandHelper# creating mod helper");
        mModMediaInfo = modMediaInfo;
        mKapViewTimelineSyncHelper = kapViewTimelineSyncHelper;
        mKapViewTimelineSyncHelper.setModMediaClipInfo(mModMediaInfo.getClips());
    }

    /**
     * @return list of mod media clip info, or null if not initialized
     */
    @Override
    public List<MediaClipInfo> getModMediaClipInfoList() {
        if (mModMediaInfo == null) {
            Log.e(TAG, "getModMediaClipInfoList(): mod media clip info is not initialized");
            return null;
        }
        return mModMediaInfo.getClips();
    }

    @Override
    public MediaClipInfo getPreviousMediaClipInfo() {
        return mPreviousModMediaClipInfo;
    }

    @Override
    public MediaClipInfo getRecentModMediaClipInfo() {
        return mRecentModMediaClipInfo;
    }

    public void processMediaOnDemand(long position) {
        if (mKapViewTimelineSyncHelper == null) {
            Log.e(TAG, "processMediaOnDemand(): kapsule view timeline sync helper is not initialized");
            return;
        }
        // Begins are handled before ends for the same position, the same order the seek path uses.
        mKapViewTimelineSyncHelper.processBeginModMediaInfo(position);
        mKapViewTimelineSyncHelper.processEndModMediaInfo(position);
    }

    /**
     * After this, getModMediaClipInfoList returns null and both position methods log an error
     * instead of forwarding.
     */
    public void reset() {
        mKapViewTimelineSyncHelper = null;
        mModMediaInfo = null;
        mPreviousModMediaClipInfo = null;
        mRecentModMediaClipInfo = null;
    }

    public void seekMediaOnDemand(long position) {
        if (mKapViewTimelineSyncHelper == null) {
            Log.e(TAG, "seekMediaOnDemand(): kapsule view timeline sync helper is not initialized");
            return;
        }
        mKapViewTimelineSyncHelper.seekBeginModMediaInfo(position);
        mKapViewTimelineSyncHelper.seekEndModMediaInfo(position);
    }

    @Override
    public void setPreviousMediaClipInfo(MediaClipInfo mediaClipInfo) {
        mPreviousModMediaClipInfo = mediaClipInfo;
    }

    @Override
    public void setRecentModMediaClipInfo(MediaClipInfo mediaClipInfo) {
        mRecentModMediaClipInfo = mediaClipInfo;
    }

}
