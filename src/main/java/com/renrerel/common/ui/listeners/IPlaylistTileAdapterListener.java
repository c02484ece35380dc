package com.renrerel.common.ui.listeners;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;

/**
 * Interface to trigger when a click is performed on a Playlist
 *
 */

public interface IPlaylistTileAdapterListener {
  /**
   * Receives the chosen content together with a Channel in a single call.
   */
  void onSelectContent(KPointContent content, Channel channel);
}
