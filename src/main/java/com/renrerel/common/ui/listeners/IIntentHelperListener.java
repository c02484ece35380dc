package com.renrerel.common.ui.listeners;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IIntentHelperListener {
  void onShowKapsuleView(String kapsuleId, Long startTime, String channelId,
      String playlistId, String kapsuleJSON, boolean requestFocus);

  void onShowKapsuleListFromIntent(
      BaseKLibUtil.KapsuleListType kapsulesToFetch,
      String sortOrderToken);

  void onShowPlaylistsFromIntent(String token);

  void onShowChannelsFromIntent(String token);

  void uploadVideoFile(Uri videoUri);

  void onUserNotLoggedIn();

  void onInentProcessingCompleted();

  void onDomainMismatch();

  void downloadKapsule(Kapsule kapsule, Bitmap thumbnailBitmap,
                       boolean isFavImage, String channelId);

  void deleteOfflineKapsule(Kapsule kapsule);

}
