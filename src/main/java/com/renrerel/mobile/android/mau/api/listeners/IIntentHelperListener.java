package com.renrerel.mobile.android.mau.api.listeners;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IIntentHelperListener {
    void onShowKapsuleView(final String kapsuleId, final Long startTime, final String channelId, final String playlistId, final String eventType);
    void onShowChannelsFromIntent(final String domain);
    void onShowKapsuleListFromIntent(final BaseKLibUtil.KapsuleListType listType, String notificationId);
    void onShowPlaylistsFromIntent(final String playlistId);
    void onDomainMismatch();
    void onUserNotLoggedIn();
    void uploadVideoFile(Uri imageUri);
    void downloadKapsule(Kapsule kapsule, Bitmap thumnail, boolean isBuildURL);
    void onInentProcessingCompleted();
}
