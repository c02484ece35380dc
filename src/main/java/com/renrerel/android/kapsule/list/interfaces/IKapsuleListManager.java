/*
 * Declares paged kapsule-list fetches, either by list type or as kapsules related to a base
 * kapsule. Each takes a first index and a count, and reports through the given
 * IKapsuleListListener instead of returning a value.
 */
package com.renrerel.android.kapsule.list.interfaces;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;

public interface IKapsuleListManager {
    void getKapsules(BaseKLibUtil.KapsuleListType listType, String url,
                     long first, long count,
                     IKapsuleListListener listener, String searchPattern, String skipCount);

    void getRelatedKapsules(Kapsule baseKapsule, long first, long count,
                            IKapsuleListListener listener);
}
