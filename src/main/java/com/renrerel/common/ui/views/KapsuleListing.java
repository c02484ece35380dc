/*
 * Mutable holder for one listing: its list type, an int sort order token, the content items, a
 * name string and an optional channel, all set in the constructor and replaceable through setters.
 */
package com.renrerel.common.ui.views;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import java.util.List;

public class KapsuleListing {
  private BaseKLibUtil.KapsuleListType listType;
  private int sortOrderToken;
  /**
   * The wildcard lets a list of any KPointContent subtype be stored; items can be read through it
   * but not added.
   */
  private List<? extends KPointContent> contents;
  private String nameNotofTypeKapList;
  private Channel channel;

  public KapsuleListing(BaseKLibUtil.KapsuleListType listType, int sortOrderToken, List<? extends KPointContent> recentList, String nameNotofTypeKapList, Channel mChannel) {
    this.listType = listType;
    this.sortOrderToken = sortOrderToken;
    // Keeps the caller's list reference, not a copy, so later changes to that list show through
    // getKapsules.
    this.contents = recentList;
    this.nameNotofTypeKapList = nameNotofTypeKapList;
    this.channel = mChannel;
  }
  public Channel getChannel() {
    return channel;
  }

  public List<? extends KPointContent> getKapsules() {
    return contents;
  }

  public BaseKLibUtil.KapsuleListType getListType() {
    return listType;
  }

  public String getNameNotofTypeKapList() {
    return nameNotofTypeKapList;
  }

  public int getSortOrderToken() {
    return sortOrderToken;
  }

  public void setChannel(Channel channel) {
    this.channel = channel;
  }

  public void setKapsules(List<? extends KPointContent> contents) {
    this.contents = contents;
  }

  public void setListType(BaseKLibUtil.KapsuleListType listType) {
    this.listType = listType;
  }

  public void setNameNotofTypeKapList(String nameNotofTypeKapList) {
    this.nameNotofTypeKapList = nameNotofTypeKapList;
  }

  public void setSortOrderToken(int sortOrderToken) {
    this.sortOrderToken = sortOrderToken;
  }

  @Override
  public String toString() {
    // Leaves out the contents, name and sort token.
    return " { KapsuleListing# listType: " + listType + " Channel: " + this.channel + " } ";
  }
}
