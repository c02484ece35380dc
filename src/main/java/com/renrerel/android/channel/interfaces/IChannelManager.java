/*
 * Contract for the three asynchronous channel queries. Results arrive through ChannelListener
 * callbacks rather than return values, and start and count page the list calls.
 */
package com.renrerel.android.channel.interfaces;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.channel.listeners.ChannelListener;

public interface IChannelManager {
    void listChannelDetails(Channel aChannel, ChannelListener handler);

    void listChannels(int start, int count, ChannelListener handler, boolean refreshSubscriptions, String name);

    void listKapsulesInChannel(Channel aChannel, int start, int count, ChannelListener handler, String visibilityName);
}
