/*
 * Callbacks that intent handling reports back through: opening a kapsule, channel, playlist or
 * kapsule list from an intent, a domain mismatch, a logged-out user, a video upload or kapsule
 * download, and completion.
 */
package com.renrerel.mobile.android.mau.api.listeners;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IIntentHelperListener {
    void onShowKapsuleView(final String kapsuleId, final Long startTime, final String searchText, final String commentReferenceId, final String currentUrl);
    void onShowChannelsFromIntent(final String channelUrl);
    void onShowKapsuleListFromIntent(final BaseKLibUtil.KapsuleListType listType, String apiUrl);
    void onShowPlaylistsFromIntent(final String playlistUrl);
    void onDomainMismatch();
    void onUserNotLoggedIn();
    void uploadVideoFile(Uri videoUri);
    void downloadKapsule(Kapsule kapsule, Bitmap thumnail, boolean isBuildURL);
    void onInentProcessingCompleted();
}
