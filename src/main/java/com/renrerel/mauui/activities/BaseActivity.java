/*
 * Sends a selected tile to its detail screen. A channel opens ChannelActivity with request code
 * 2001. A playlist opens PlaylistActivity with request code 2002 and a playlist API address built
 * from the playlist's own URL. Any other content type is ignored.
 */
package com.renrerel.mauui.activities;

import android.content.Intent;
import android.net.Uri;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.common.ui.listeners.IPlaylistTileAdapterListener;

/**
 * Base activity class
 */
public abstract class BaseActivity extends AbstractActivity implements IPlaylistTileAdapterListener {

    private static final String TAG = BaseActivity.class.getName();

    @Override
    public void onSelectContent(KPointContent kPointContent, Channel parent) {

        if (kPointContent instanceof Channel) {
            Channel entry = (Channel) kPointContent;
            Intent channelIntent = new Intent(mauManager.getApplicationContext(), ChannelActivity.class);
            channelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            channelIntent.putExtra("type", "channel");
            channelIntent.putExtra("channel", entry);
            startActivityForResult(channelIntent, 2001);
        } else if (kPointContent instanceof Playlist) {

            Playlist entry = (Playlist) kPointContent;
            // The full URL only supplies the scheme and host. Its path and query are dropped, and
            // the xapi playlist path with the playlist id is put in their place.
            Uri originalUri = Uri.parse(entry.getApi_prefix() + entry.getKapsulesUrl());
            String kapsulesAPICall = originalUri.getScheme() + "://" + originalUri.getAuthority() + "/api/v1/xapi/playlist/" + entry.getId();

            Intent intent = new Intent(mauManager.getApplicationContext(), PlaylistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", "playlist");
            intent.putExtra("playlist", kapsulesAPICall);

            // When the playlist was opened from inside a channel, that channel is passed as
            // trk_channel for tracking; the request code is the same either way.
            if( parent != null ) {
                intent.putExtra("trk_channel", parent);
                startActivityForResult(intent, 2002);
                return;
            }

            startActivityForResult(intent, 2002);
        }
    }
}
