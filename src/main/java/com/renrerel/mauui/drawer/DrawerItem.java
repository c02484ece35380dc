/*
 * Describes one navigation drawer entry by label, icon resource, type and visibility flags, and
 * keeps a static map from each type to the last item built with it. Every constructor call
 * registers the new item in that map, so the predefined static items can be found by type once the
 * class has loaded. KPointDrawerAdapter draws an item with icon 0 as a section header and an item
 * flagged as an accounts item as the user header.
 */
package com.renrerel.mauui.drawer;

import com.renrerel.mauui.util.MauuiUtils;
import com.renrerel.mobile.android.mauui.R;

import java.util.HashMap;

/**
 * Mau drawer items are defined here
 *
 *
 */
public final class DrawerItem {

	public enum DrawerItemType { WhatToWatch,

        AllKapsulesHeader,
        MyKapsulesHeader,
        MyKapsulesItem,
        RecommendedKapsulesItem,
        ChannelHeader,
        ChannelItem,
        UploadVideoItem,
        AccountsItem,
        SettingItem,
        RecentKapsulesItem,
        PopularKapsulesItem,
        FeaturedKapsulesItem,
        DownloadedKapsulesItem,
        SearchKapsulesItem,
        BrowsePlaylists,
        NewUserLanding,
        TrendingKapsulesItem,
        BrowseChannels,
        UploadStatus,
        OnBoarding,
        AddInterest,
        AppSetting,
        SavedList
    }

    private String ItemName;
	private int imgResID;
	private DrawerItemType drawerItemType;
	/**
	 * True for the downloaded, add-interest, trending, what-to-watch and browse items, and false
	 * for the recent, popular and featured items.
	 */
	private boolean showAlways;
	private boolean isAccountsItem;
	private String channelName;

    /**
     * Must be declared before the static items below, because static initializers run in textual
     * order and each constructor call puts into this map. A second item with the same type
     * replaces the first entry.
     */
    public static HashMap<DrawerItemType, DrawerItem> hashMap = new HashMap<DrawerItemType, DrawerItem>();

    public static final DrawerItem DownloadedKapsulesItem = new DrawerItem(MauuiUtils.getString(R.string.downloaded_kapsules),
			R.drawable.ic_action_make_available_offline,DrawerItemType.DownloadedKapsulesItem,true);

    public static final DrawerItem AddInterest = new DrawerItem(MauuiUtils.getString(R.string.add_interest),
            R.drawable.ic_action_web_site,DrawerItemType.AddInterest,true);

	public static final DrawerItem RecentKapsulesItem = new DrawerItem(MauuiUtils.getString(R.string.recent_kapsules),
			R.drawable.kpoint_recent,DrawerItemType.RecentKapsulesItem,false);
	
	public static final DrawerItem PopularKapsulesItem = new DrawerItem(MauuiUtils.getString(R.string.popular_kapsules),
			R.drawable.kpoint_popular,DrawerItemType.PopularKapsulesItem,false);
	
	public static final DrawerItem FeaturedKapsulesItem = new DrawerItem(MauuiUtils.getString(R.string.featured_kapsules),
			R.drawable.kpoint_featured,DrawerItemType.FeaturedKapsulesItem,false);

    public static final DrawerItem trendingKapsulesItem = new DrawerItem(MauuiUtils.getString(R.string.trending_kapsules),
            R.drawable.kpoint_featured,DrawerItemType.TrendingKapsulesItem,true);

    public static final DrawerItem WhatToWatch = new DrawerItem(MauuiUtils.getString(R.string.what_to_watch),
            R.drawable.ic_action_web_site,DrawerItemType.WhatToWatch,true);

    public static final DrawerItem BrowsePlaylists = new DrawerItem("Browse Playlists",
            R.drawable.ic_images_slideshow,DrawerItemType.BrowsePlaylists,true);

    public static final DrawerItem BrowseChannels = new DrawerItem("Browse Channels",
            R.drawable.ic_av_add_to_queue,DrawerItemType.BrowseChannels,true);

	public DrawerItem(String name, int imgResourceID, DrawerItemType type, boolean showAlways){
        this.ItemName = name;
		this.imgResID = imgResourceID;
		this.drawerItemType = type;
		this.showAlways = showAlways;
		this.channelName = null;
        // The map keeps the type given here; calling setDrawerItemType later does not move the
        // entry to the new key.
        hashMap.put(type,this);
	}
	
	public String getChannelName() {
		return channelName;
	}
	public DrawerItemType getDrawerItemType() {
		return drawerItemType;
	}
	public int getImgResID() {
		return imgResID;
	}
	public String getItemName() {
		return ItemName;
	}
	public boolean getShowAlwaysFlag(){
		return showAlways;
	}
	public boolean isAccountsItem() {
		return isAccountsItem;
	}
	public void setDrawerItemType(DrawerItemType drawerItemType) {
		this.drawerItemType = drawerItemType;
	}
	public void setImgResID(int id) {
		this.imgResID = id;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public void setShowAlwaysFlag(boolean show){
		this.showAlways = show;
	}
    /**
     * Builds an item with no name, icon 0 and showAlways set to true. Passing true makes the
     * adapter draw the account header; passing false leaves icon 0, so the item is drawn as a
     * section header with a null title.
     */
    public DrawerItem(boolean isAccountsItem, DrawerItemType type) {
        this(null,0,type,true);
        this.isAccountsItem = isAccountsItem;
    }
	
}
