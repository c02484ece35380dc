/*
 * Callbacks that drive a collapsing toolbar and app bar: title, header image URL with a colour
 * string, the channel or playlist shown, and app bar visibility with or without animation.
 */
package com.renrerel.common.ui.listeners;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Playlist;

public interface IScrollingActivityListener {
  void setCollapsingToolbarTitle(String value);

  void setCollapsingToolbarImageUrl(String imageUrl, String colourString);

  void setChannel(Channel channel);

  void setPlaylist(Playlist playlist);

  void showHideAppBarLayout(boolean showAppBar, boolean animated);
}
