/*
 * Sends the three playlist API calls (a paged list of playlists, one playlist's details and a page
 * of a playlist's kapsules) from a single shared instance that holds the config. Each public fetch
 * method checks its arguments, builds a URL and a query map, gets a new request object from a
 * factory method and submits it with the stored config. Results are never returned; the request
 * object later delivers them to the given PlaylistResponseListener.
 */
package com.renrerel.android.playlist.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.requests.GetPlaylistsRequest;
import com.renrerel.android.playlist.requests.PlaylistInfoRequest;
import com.renrerel.android.playlist.requests.PlaylistKapsulesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistsManager {
	private static final String TAG = PlaylistsManager.class.getName();

	/**
	 * Created lazily by getInstance and never reset in this class, so it lives as long as the
	 * process does.
	 */
	private static PlaylistsManager _instance = null;

	private List<KPointContent> mPlaylist = new ArrayList<KPointContent>();
	
	private KPointConfig config;
	
	/**
	 * Appended to the config's base URL for the playlists listing only; the other two calls take
	 * their base URL from the Playlist object.
	 */
	private final static String playlistsBaseUrl = "/api/v3/playlists";


	private PlaylistsManager(KPointConfig config) {
		Log.i(TAG, "PlaylistsManager: initialized");
		this.config = config;
	}


	/**
	 * returns the shared PlaylistsManager, creating it with the given config
	 * on first use
	 * 
	 * @param config
	 * @return PlaylistsManager instance
	 */
	public static synchronized PlaylistsManager getInstance(
			KPointConfig config) {
		// Only the first call's config is stored; later calls return the existing instance and
		// ignore their argument. Synchronization keeps two threads from both creating an instance.
		if (_instance != null)
			return _instance;
		else
			return _instance = new PlaylistsManager(config);
	}
	
	public void getKapsulesInPlaylist(final Playlist playlist,
			final int startIndex, final int fetchCount,
			final PlaylistResponseListener listener) {
		// Both checks throw before any request exists, so no listener callback fires in these
		// cases.
		if (playlist == null)
			throw new KPointApiException("play list is not set");
		if (listener == null)
			throw new KPointApiException("listener is not set");
		
		String url = playlist.getApi_prefix()
				+ playlist.getKapsulesUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("onlyhtml5kap", "true");
		// Paging values are sent as strings, e.g. startIndex 20 and fetchCount 10 become
		// first="20" and max="10".
		params.put("first", String.valueOf(startIndex));
		params.put("max", String.valueOf(fetchCount));
		// Rewrites every occurrence of the old path segment, so a kapsules URL like
		// .../v2/playlist/abc/kapsules becomes .../v3/playlists/abc/kapsules; a URL without that
		// segment passes through unchanged.
		url = url.replace("/v2/playlist", "/v3/playlists");
		// The request keeps the playlist so it can hand it back alongside the parsed kapsules.
		PlaylistKapsulesRequest res = playlistKapsulesTask(playlist, listener);
		res.submitRequest(config, url, params, null);
	}

	/**
	 * fetches the Details of a particular playlist
	 */
	public void getPlaylistDetails(final Playlist playlist, 
			final PlaylistResponseListener listener) {
		if (playlist == null)
			throw new KPointApiException("play list is not set");
		if (listener == null)
			throw new KPointApiException("listener is not set");
		// Unlike the kapsules URL, this one is used as given, with no path rewrite.
		String url = playlist.getApi_prefix() + playlist.getApiUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("onlyhtml5kap", "true");
		PlaylistInfoRequest res = playlistDetailsTask(listener);
		res.submitRequest(config, url, params, null);
	}

	/**
	 * Get list of Playlists from API network
	 * 
	 * @param first
	 *            start index of result to fetch, e.g. = 0
	 * @param max
	 *            maximum # of result to fetch, e.g. = 10
	 * @param listener
	 *            response listener
	 */
	public void getPlaylistsList(final int first, final int max,
			final PlaylistResponseListener listener) {
		if (listener == null)
			throw new KPointApiException("listener is not set");
		// config is not checked for null; only first and max are sent, with no onlyhtml5kap flag.
		String url = config.getKPointBaseUrl()
				+ playlistsBaseUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("first", String.valueOf(first));
		params.put("max", String.valueOf(max));
		GetPlaylistsRequest task = playlistsTask(listener);
		task.submitRequest(config, url, params, null);
	}

	/**
	 * Each factory call builds a fresh request, so no request object is shared between fetches.
	 */
	public PlaylistInfoRequest playlistDetailsTask(final PlaylistResponseListener listener) {
		return new PlaylistInfoRequest(listener);
	}

	public PlaylistKapsulesRequest playlistKapsulesTask(final Playlist playlist, 
			final PlaylistResponseListener listener) {
		return new PlaylistKapsulesRequest(playlist, listener);
	}

	public GetPlaylistsRequest playlistsTask(final PlaylistResponseListener listener) {
		return new GetPlaylistsRequest(listener);
	}
	
	
	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up here; setmPlaylist
	 * replaces the reference outright.
	 */
	public List<KPointContent> getmPlaylist() {
		return mPlaylist;
	}

	public void setmPlaylist(List<KPointContent> mPlaylist) {
		this.mPlaylist = mPlaylist;
	}
	
}
