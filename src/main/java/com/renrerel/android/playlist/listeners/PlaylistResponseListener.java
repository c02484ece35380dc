/*
 * Receives results of the playlist requests; each request type calls only its own success/error
 * pair, for listing, details or kapsules.
 */
package com.renrerel.android.playlist.listeners;

import com.renrerel.android.baseklib.listeners.INetworkListener;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.playlist.pojos.PlaylistsList;

public interface PlaylistResponseListener extends INetworkListener {
	
	void onPlaylistsListSuccess(PlaylistsList list);
	
	void onPlaylistsListError(String message);
	
	void onPlaylistDetailsSuccess(Playlist playlist);
	
	void onPlaylistDetailsError(String message);

	/**
	 * The playlist passed here is the one given to the kapsules fetch, not one parsed from the
	 * response.
	 */
	void onListKapsulesInPlaylistSuccess(KPointContentList kPointContentList, Playlist playlist);

	void onListKapsulesInPlaylistError(String _strReason);
	
}
