package com.renrerel.android.kapsule.list.listeners;

import com.renrerel.android.baseklib.listeners.INetworkListener;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.List;

/**
 * Defines the listener for kapsule list requests.
 */

public interface IKapsuleListListener extends INetworkListener {
    /**
     * Called when new kapsules are fetched successfully.
     *
     * @param kapsuleList A List of {@link KPointContent} elements representing KAPs and KNVs.
     * @param first       Index of first item in 'kapsuleList'.
     * @param totalCount  Total number of kapsules matching the request criteria.
     * @param kapsuleListType        {@link BaseKLibUtil.KapsuleListType} indicating the type of request
     * @param count {@link Count} object.
     */
    void onKapsuleListResult(List<KPointContent> kapsuleList, long first, long totalCount, BaseKLibUtil.KapsuleListType kapsuleListType, Count count);

    /**
     * Called when the request to fetch new kapsules fails.
     *
     * @param reason Message describing the reason of failure.
     */
    void onKapsuleListError(String reason);
}
