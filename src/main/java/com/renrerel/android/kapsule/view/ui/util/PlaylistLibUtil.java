package com.renrerel.android.kapsule.view.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Playlist;

public final class PlaylistLibUtil {
    private static final String TAG = PlaylistLibUtil.class.getName();

    /**
     * Shares the link of the playlist (base url + "/playlists/" + id) through the apps of the device.
     */
    public static void sharePlaylist(Activity activity, Playlist playlist, KPointConfig config) {
        Log.i(TAG, "sharePlaylist: " + playlist.getDisplayName());
        String playlistUrl = config.getKPointBaseUrl() + "/playlists/" + playlist.getId();
        String displayname = (config.getUser().getCabsSession() == null) ? config.getAppName() : config.getUser().getDisplayname();

        String subject = displayname + " has shared a playlist with you.";
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, "Check out playlist " + playlist.getDisplayName() + " : " + playlistUrl);
        activity.startActivity(Intent.createChooser(i, "Share Playlist"));
    }
}
