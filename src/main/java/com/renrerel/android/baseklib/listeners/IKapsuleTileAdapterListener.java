/*
 * Callbacks from a kapsule tile list: showing a context menu, playing a kapsule or a playlist, and
 * showing highlights.
 */
package com.renrerel.android.baseklib.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IKapsuleTileAdapterListener {
    /**
     * Passes the anchor view, kapsule, its bitmap and channel, whether deletion is offered, and
     * the tile's list position so the menu can act on the right item.
     */
    public void onShowContextMenu(View anchor, Kapsule kapsule, Bitmap bitmap, Channel channel, boolean deleteOption, int listPosition);
    /**
     * The list position and KapsuleListType tell the handler which list and entry started
     * playback.
     */
    public void onPlayKapsule(Kapsule kapsule, int listPosition, BaseKLibUtil.KapsuleListType type);
    public void onShowHighlights(Kapsule kapsule, Channel channel);
    public void onPlayPlayList(Playlist playlist);
}
