/*
 * Declares callbacks that intent handling reports to: open one kapsule view, open a kapsule list,
 * playlist or channel from a URL, upload a video Uri, download or delete an offline kapsule, or
 * report no login, a domain mismatch or completion.
 */
package com.renrerel.common.ui.listeners;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

public interface IIntentHelperListener {
  void onShowKapsuleView(String kapsuleId, Long startTime, String searchTerm,
      String accessCode, String baseUrl, boolean isThirdPartyApp);

  void onShowKapsuleListFromIntent(
      BaseKLibUtil.KapsuleListType listType,
      String url);

  void onShowPlaylistsFromIntent(String playlistUrl);

  void onShowChannelsFromIntent(String channelUrl);

  void uploadVideoFile(Uri videoUri);

  void onUserNotLoggedIn();

  void onInentProcessingCompleted();

  void onDomainMismatch();

  void downloadKapsule(Kapsule kapsule, Bitmap thumbnailBitmap,
                       boolean isFavImage, String accessToken);

  void deleteOfflineKapsule(Kapsule kapsule);

}
