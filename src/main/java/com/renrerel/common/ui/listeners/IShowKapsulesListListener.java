/*
 * Callbacks to show a kapsule listing of a list type, a channel listing by list type and channel
 * name, a feature list of content items, or to refresh the fragment.
 */
package com.renrerel.common.ui.listeners;

import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.List;

public interface IShowKapsulesListListener {
  void showKapsuleListing(BaseKLibUtil.KapsuleListType kapsuleListType);

  void showChannelListing(BaseKLibUtil.KapsuleListType listType,
                          String channelName);

  void featureList(List<KPointContent> kPointContentList);

  void refreshFragment();
}
