package com.renrerel.mobile.android.mau.api.listeners;

/**
 * Channel tile event listener.
 */

public interface ChannelTileListeners {
    /**
     * Selcted when the user want to follow or unfollow the channel
     *
     * @param channelId           Channel name
     * @param actionBtnPos        Ceuurent tem position in the lists
     * @param followTheChannel is follow the true means is follow for false is unfollow
     */
    public void onSubscribeChannel(final String channelId, final int actionBtnPos, final boolean followTheChannel);


}
