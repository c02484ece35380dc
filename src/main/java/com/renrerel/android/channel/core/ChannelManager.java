/*
 * Builds request URLs and query parameters for three channel API calls and hands each to a newly
 * created request object together with the caller's ChannelListener, which later receives the
 * result through its callbacks. One shared instance holds the KPointConfig used for every
 * submission. Each list method picks a URL, fills a new parameter map, creates a request through a
 * create...Task factory method and submits it with a null tag.
 */
package com.renrerel.android.channel.core;

import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.channel.interfaces.IChannelManager;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.requests.ChannelInfoRequest;
import com.renrerel.android.channel.requests.ChannelKapsulesRequest;
import com.renrerel.android.channel.requests.GetChannelsRequest;

import java.util.HashMap;
import java.util.Map;

public class ChannelManager implements IChannelManager{
    private final static String TAG = ChannelManager.class.getName();
    private final static String ListChannelsUrl = "/api/v3/channels";
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still create only one
     * instance.
     */
    static private ChannelManager _instance = null;

    private KPointConfig config;
    private ChannelManager(KPointConfig kPointConfig){
        this.config = kPointConfig;

    }

    /**
     * The config only matters on the first call. Once an instance exists, later calls return it
     * unchanged and ignore their config argument.
     */
    public static synchronized ChannelManager getInstance(KPointConfig config){
        if(_instance != null)
            return _instance;
        _instance = new ChannelManager(config);
        return _instance;
    }

    /**
     * Each factory returns a new request object, so every submission has its own listener and, for
     * kapsule lists, its own channel and visibility name.
     */
    public ChannelInfoRequest createChannelDetailsTask(ChannelListener listener) {
        return new ChannelInfoRequest(listener);
    }
    public ChannelKapsulesRequest createChannelKapsuleListTask(Channel aChannel, String aVisibilityName, ChannelListener handler) {
        return new ChannelKapsulesRequest(aChannel, aVisibilityName, handler);
    }
    public GetChannelsRequest createChannelListTask(ChannelListener listener) {
        return new GetChannelsRequest( listener);
    }

    @Override
    public void listChannelDetails(Channel aChannel, ChannelListener listener) {
        // When the channel has no api_url, its plain url is used as is. Otherwise api_prefix is
        // joined in front of api_url.
        String url = null;
        if (aChannel.getApi_url() == null)
            url = aChannel.getUrl();
        else
            url = aChannel.getApi_prefix() + aChannel.getApi_url();

        Map<String, String> params = new HashMap<String, String>();
        params.put("onlyhtml5kap", "true");
        createChannelDetailsTask(listener).submitRequest(config, url, params, null);
    }


    @Override
    public void listChannels(int start, int count, ChannelListener handler, boolean refreshSubscriptions, String name) {

        // The configured base URL with /api/v3/channels appended.
        String channelsUrl = config.getKPointBaseUrl() + ListChannelsUrl;
        Log.i(TAG, "listChannels: " + channelsUrl);

        Map<String, String> params = new HashMap<String, String>();

        // Exactly one of include[]=subscribed or scope=not_subscribed is sent. For example, start
        // 0, count 20, refreshSubscriptions false and name null give scope=not_subscribed, first=0
        // and max=20, with no qtext.
        if (refreshSubscriptions) {
            params.put("include[]", "subscribed");
        } else {
            params.put("scope", "not_subscribed");
        }

        if (name != null)
            params.put("qtext", name);
        params.put("first", String.valueOf(start));
        params.put("max", String.valueOf(count));
        createChannelListTask( handler).submitRequest(config, channelsUrl, params, null);
    }

    @Override
    public void listKapsulesInChannel(Channel aChannel, int start, int count, ChannelListener handler, String visibilityName) {
        String url = aChannel.getKapsules_url();
        // content_url is used only when it is non-null, non-empty and not the text "null" in any
        // letter case. For example, "NULL" falls back to kapsules_url.
        if (aChannel.getContent_url() != null && aChannel.getContent_url().length() > 0 &&
                !aChannel.getContent_url().equalsIgnoreCase("null")) {
            url = aChannel.getApi_prefix() + aChannel.getContent_url();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("onlyhtml5kap", "true");
        params.put("first", String.valueOf(start));
        params.put("max", String.valueOf(count));
        createChannelKapsuleListTask(aChannel, visibilityName, handler).submitRequest(config, url, params, null);
    }
}
