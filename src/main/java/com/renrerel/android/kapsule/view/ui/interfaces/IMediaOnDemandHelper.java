/*
 * Declares read and write access to a recent and a previous MediaClipInfo, plus a getter for a
 * list of MediaClipInfo.
 */
package com.renrerel.android.kapsule.view.ui.interfaces;

import com.renrerel.android.basekvlib.pojos.MediaClipInfo;

import java.util.List;

public interface IMediaOnDemandHelper {

    MediaClipInfo getRecentModMediaClipInfo();

    void setRecentModMediaClipInfo(MediaClipInfo recentModMediaClipInfo);

    MediaClipInfo getPreviousMediaClipInfo();

    void setPreviousMediaClipInfo(MediaClipInfo previousMediaClipInfo);

    List<MediaClipInfo> getModMediaClipInfoList();
}
