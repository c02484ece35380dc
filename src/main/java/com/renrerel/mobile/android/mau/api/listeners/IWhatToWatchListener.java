/*
 * Reports a tap on "see all" for a kapsule list, or for a channel list with a sub type.
 */
package com.renrerel.mobile.android.mau.api.listeners;

import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IWhatToWatchListener {
    public void seeAllKapsulesClicked(BaseKLibUtil.KapsuleListType listType);
    public void seeAllChannelsClicked(BaseKLibUtil.KapsuleListType listType, final String subType);
}
