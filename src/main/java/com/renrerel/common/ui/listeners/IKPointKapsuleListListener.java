/*
 * Declares callbacks for returning the centre view, playing a kapsule, showing or hiding a
 * progress bar, starting or cancelling a download, uploading a video now or scheduling an upload
 * job, and collapsing the toolbar.
 */
package com.renrerel.common.ui.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;

import java.util.List;

public interface IKPointKapsuleListListener {
  View getCentreView();

  /**
   * Besides the kapsule, this passes the context it was picked from: source view name, search
   * matches and term, position, channel, offset, playlist mode and tracking value, list type and
   * playlist.
   */
  void onPlayKapsule(Kapsule kapsule, String srcView, List<SearchInKapsuleObject> searchObjects, int currPosition, String search,
      Channel channel, int relOffset, Boolean isPlaylistMode, int trkPlaylist,
      BaseKLibUtil.KapsuleListType listType, Playlist playlist);

  void showOrHideProgressBar(boolean show);

  void downloadKapsule(Kapsule kapsule, Bitmap responseBitmap,
                       boolean downloadButton, String accessToken, String resolution);

  void cancelDownloadKapsule(Kapsule kapsule);

  void uploadKapsule(String videoFilePath, String videoTitle, String videoDescription, boolean isResume, String key);

  void collapsToolBar();

  void schedualUploadJob(String videoFilePath, String videoTitle, String videoDescription, boolean isResume,String key);
}
