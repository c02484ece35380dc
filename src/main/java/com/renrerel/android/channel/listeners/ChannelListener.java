package com.renrerel.android.channel.listeners;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.channel.pojos.ChannelContentsList;
import com.renrerel.android.channel.pojos.ChannelList;

/**
 * Each operation reports through one success callback and one error callback.
 */
public interface ChannelListener {

    // listChannels -- returns a ChannelList containing Channel objects.
    void onListChannelSuccess(ChannelList channels);
    /**
     * errMsg may be the server's error text, a parse failure message or a network error message.
     */
    void onListChannelError(String errMsg);

    // listKapsulesInChannel -- returns a list of kapsule/playlist pojo objects
    void onListContentsInChannelSuccess(ChannelContentsList channelKapsules, Channel aChannel, String visibilityName);

    /**
     * This is the error side of onListContentsInChannelSuccess.
     */
    void onListKapsulesInChannelError(String errMsg);

    // listChannelDetails -- returns the Channel pojo object parsed from the response.
    void onChannelDetailsSuccess(Channel channel);
    void onChannelDetailsError(String errMsg);
    void setSelectedChannel(Channel channel);

}
