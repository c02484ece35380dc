/*
 * Declares what a reader of appshare frame data must provide: setup from a KPointConfig, fetch and
 * prefetch by video position, timeline, key and update lists, and a blob lookup for a given time.
 */
package com.renrerel.android.basekvlib.interfaces.as;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.basekvlib.api.as.ASFrameUpdate;

import java.util.Hashtable;
import java.util.List;

/**
 * All variabled and methods which are required to read Okap file.
 *
 */
public interface IASReader {
    void initializeReader(KPointConfig config);
    void fetch(long currentVideoPosition);
    void prefetch(long durationNeededToFetch);
    long[] getAppshareTimeline();
    void filterTimeline();
    ASFrameUpdate getMetaInfo();
    byte []getBlobForCurrentTime(long currentVideoPosition) throws java.io.IOException, org.json.JSONException;
    void resetForASSeek(long value);
    /**
     * A Hashtable rejects null keys and values, so a null from get on the returned table always
     * means the key is absent.
     */
    Hashtable<Long, ASFrameUpdate> getmOkapAStxtMap();
    void switchFile(Long ts);
    void pausePrefetch(boolean ispaused);
    void createAsTxtMap(String path);
    ASFrameUpdate getNonZeroFrameForMetaInfo();
    List<Long> getKeys();
    List<Long> getUpdates();
}
