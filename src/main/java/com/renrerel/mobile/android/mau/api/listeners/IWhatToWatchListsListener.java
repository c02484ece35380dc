/*
 * Lets a caller ask its owner for the kapsules of a given list type.
 */
package com.renrerel.mobile.android.mau.api.listeners;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.List;

public interface IWhatToWatchListsListener {
    public List<Kapsule> getKapsulesList(BaseKLibUtil.KapsuleListType listType);
}
