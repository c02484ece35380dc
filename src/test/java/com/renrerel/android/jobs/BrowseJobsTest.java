package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrerel.android.baseklib.listeners.IKPointDrawerMenuListener;
import com.renrerel.android.baseklib.listeners.SubscribeToChannelListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.DMChannelList;
import com.renrerel.android.baseklib.pojos.DMKapsuleList;
import com.renrerel.android.baseklib.pojos.DMList;
import com.renrerel.android.baseklib.pojos.DMMyList;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.GetDrawerMenuRequest;
import com.renrerel.android.baseklib.requests.SubscribeToChannelRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.channel.core.ChannelManager;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.pojos.ChannelContentsList;
import com.renrerel.android.channel.pojos.ChannelList;
import com.renrerel.android.kapsule.list.core.KPointSearchManager;
import com.renrerel.android.kapsule.list.core.KapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.list.listeners.IKapsuleSearchListener;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The drawer menu, kapsule lists, search, channels and playlists. */
public class BrowseJobsTest extends StandInTestBase {

    private DMList drawerMenu() {
        Calls<IKPointDrawerMenuListener> menu = listener(IKPointDrawerMenuListener.class);
        new GetDrawerMenuRequest(menu.proxy).submitRequest(config, config.getKPointRESTUrlManager().getKpointDrawerMenuUrl(), null, null);
        return menu.first("onDrawerMenuResult");
    }

    private static List<String> ids(List<? extends KPointContent> contents) {
        List<String> ids = new ArrayList<>();
        for (KPointContent content : contents) {
            ids.add(content instanceof Kapsule ? ((Kapsule) content).getKapsule_id()
                    : content instanceof Playlist ? "playlist " + ((Playlist) content).getId()
                    : "channel " + ((Channel) content).getName());
        }
        return ids;
    }

    @Test
    public void drawerMenuHoldsTheListsAndTheSubscribedChannels() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");

        DMList menu = drawerMenu();

        List<String> titles = new ArrayList<>();
        for (DMKapsuleList list : menu.getKapsules()) {
            titles.add(list.getTitle());
        }
        for (DMMyList list : menu.getMy()) {
            titles.add(list.getTitle());
        }
        assertEquals(Arrays.asList("Recent", "Popular", "Trending", "Featured", "My kapsules", "Recommended"), titles);
        List<String> channels = new ArrayList<>();
        for (DMChannelList channel : menu.getChannels()) {
            channels.add(channel.getName());
        }
        assertEquals(Arrays.asList("engineering", "design"), channels);
    }

    /** One page of a kapsule list as WhatToWatchFragment / KapsuleListFragment ask for it: [first, total, ids]. */
    @SuppressWarnings("unchecked")
    private Object[] page(KapsuleListType type, String url, long first, long max) {
        Calls<IKapsuleListListener> list = listener(IKapsuleListListener.class);
        KapsuleListManager.getInstance(config).getKapsules(type, url, first, max, list.proxy, null, null);
        Object[] result = list.await("onKapsuleListResult");
        return new Object[] {result[1], result[2], ids((List<KPointContent>) result[0])};
    }

    @Test
    public void kapsuleListsOfTheDrawerMenuComeByTypeAndPage() {
        Map<String, String> urls = new HashMap<>();
        for (DMKapsuleList list : drawerMenu().getKapsules()) {
            urls.put(list.getTitle(), list.getUrl());
        }

        assertEquals(Arrays.asList(0L, 11L, Arrays.asList("gcc-a11", "gcc-a10", "gcc-a09", "gcc-a08", "gcc-a07")),
                Arrays.asList(page(KapsuleListType.Recent, urls.get("Recent"), 0, 5)));
        assertEquals(Arrays.asList(10L, 11L, Arrays.asList("gcc-a01")),
                Arrays.asList(page(KapsuleListType.Recent, urls.get("Recent"), 10, 5)));
        assertEquals(Arrays.asList("gcc-a03", "gcc-a01", "gcc-a05"),
                ((List<?>) page(KapsuleListType.Popular, urls.get("Popular"), 0, 3)[2]));
        assertEquals(Arrays.asList("gcc-a06", "gcc-a02", "gcc-a01"),
                ((List<?>) page(KapsuleListType.Featured, urls.get("Featured"), 0, 10)[2]));
        // Trending pages by last_index, ten at a time
        Object[] trending = page(KapsuleListType.Trending, urls.get("Trending"), 0, 20);
        assertEquals(10L, trending[0]);
        assertEquals("gcc-a03", ((List<?>) trending[2]).get(0));
        assertEquals(Arrays.asList(11L, 11L, Arrays.asList("gcc-a10")),
                Arrays.asList(page(KapsuleListType.Trending, urls.get("Trending"), 10, 20)));
    }

    @Test
    public void serverErrorEnvelopeReachesTheListenersErrorCallback() {
        Calls<IKapsuleListListener> list = listener(IKapsuleListListener.class);

        // My kapsules without a signed in user
        KapsuleListManager.getInstance(config).getKapsules(KapsuleListType.My,
                config.getKPointBaseUrl() + "/api/v3/videos?scope=my", 0, 10, list.proxy, null, null);

        assertEquals("Sign in first", list.first("onKapsuleListError"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchFindsVideosPlaylistsAndChannelsAndSuggestsWords() {
        Calls<IKapsuleListListener> search = listener(IKapsuleListListener.class);
        KPointSearchManager.getInstance(config).searchKapsules("design", 0, 20, search.proxy, null);

        Object[] result = search.await("onKapsuleListResult");
        assertEquals(KapsuleListType.Search, result[3]);
        assertEquals(Arrays.asList("gcc-a02", "gcc-a11", "playlist 2", "channel design"), ids((List<KPointContent>) result[0]));
        Count count = (Count) result[4];
        assertEquals(Arrays.asList(2L, 1L, 1L), Arrays.asList(count.getVideoCount(), count.getPlaylistCount(), count.getChannelCount()));

        Calls<IKapsuleSearchListener> suggest = listener(IKapsuleSearchListener.class);
        KPointSearchManager.getInstance(config).getKapsuleSuggestions("secur", suggest.proxy);
        List<String> words = suggest.first("onSearchKapsuleSuggestions");
        assertTrue(words.toString(), words.contains("Secure coding for Android") && words.contains("security"));
    }

    @Test
    public void channelsListDetailsAndContents() {
        ChannelManager channels = ChannelManager.getInstance(config);
        Calls<ChannelListener> list = listener(ChannelListener.class);
        channels.listChannels(0, 12, list.proxy, true, null);
        ChannelList all = list.first("onListChannelSuccess");
        assertEquals(4, all.getTotalcount());
        Channel engineering = all.getList().get(1);
        assertEquals("Engineering", engineering.getDisplayName());

        Calls<ChannelListener> details = listener(ChannelListener.class);
        channels.listChannelDetails(engineering, details.proxy);
        Channel channel = details.first("onChannelDetailsSuccess");
        assertEquals(4, channel.getKapsule_count());
        assertEquals(1, channel.getPlaylist_count());

        Calls<ChannelListener> contents = listener(ChannelListener.class);
        channels.listKapsulesInChannel(channel, 0, 12, contents.proxy, null);
        ChannelContentsList inChannel = contents.first("onListContentsInChannelSuccess");
        assertEquals(Arrays.asList("playlist 1", "gcc-a01", "gcc-a05", "gcc-a08", "gcc-a09"), ids(inChannel.getList()));
    }

    private List<String> channelsToJoin() {
        Calls<ChannelListener> list = listener(ChannelListener.class);
        ChannelManager.getInstance(config).listChannels(0, 12, list.proxy, false, null);
        List<String> names = new ArrayList<>();
        for (Channel channel : list.<ChannelList>first("onListChannelSuccess").getList()) {
            names.add(channel.getName());
        }
        return names;
    }

    private void subscribe(String channel, boolean subscribe) {
        Calls<SubscribeToChannelListener> subscription = listener(SubscribeToChannelListener.class);
        new SubscribeToChannelRequest(subscription.proxy, subscribe).submitRequest(config,
                config.getKPointRESTUrlManager().getkPointSubscribeChannelUrl(channel), null, null);
        assertEquals(subscribe, subscription.first("onSuscribeToChannelSuccess"));
    }

    @Test
    public void subscribingAndUnsubscribingChangeTheChannelsToJoin() throws Exception {
        signIn("victor@acme.example", "victor-pass-2");
        assertEquals(Arrays.asList("design", "engineering", "people"), channelsToJoin());

        subscribe("people", true);
        assertEquals(Arrays.asList("design", "engineering"), channelsToJoin());

        subscribe("people", false);
        assertEquals(Arrays.asList("design", "engineering", "people"), channelsToJoin());
    }

    @Test
    public void playlistsListDetailsAndKapsules() {
        PlaylistsManager playlists = PlaylistsManager.getInstance(config);
        Calls<PlaylistResponseListener> list = listener(PlaylistResponseListener.class);
        playlists.getPlaylistsList(0, 12, list.proxy);
        PlaylistsList all = list.first("onPlaylistsListSuccess");
        assertEquals(Integer.valueOf(3), all.getTotalcount());

        Calls<PlaylistResponseListener> details = listener(PlaylistResponseListener.class);
        playlists.getPlaylistDetails(all.getList().get(0), details.proxy);
        Playlist playlist = details.first("onPlaylistDetailsSuccess");
        assertEquals("Android essentials", playlist.getDisplayName());
        assertEquals(3, playlist.getKapsule_count());

        Calls<PlaylistResponseListener> kapsules = listener(PlaylistResponseListener.class);
        playlists.getKapsulesInPlaylist(playlist, 0, 2, kapsules.proxy);
        KPointContentList inPlaylist = kapsules.first("onListKapsulesInPlaylistSuccess");
        assertEquals(3, inPlaylist.getTotalcount());
        assertEquals(Arrays.asList("gcc-a01", "gcc-a05"), ids(inPlaylist.getList()));
    }
}
