/*
 * Extends IMediaSession for slides with a reader, a view to draw into, a seek listener, a timeline
 * iterator index, the slide path, the image index list and a map from long keys to scribble draw
 * info.
 */
package com.renrerel.android.basekvlib.interfaces.slide;

import com.renrerel.android.basekvlib.interfaces.IMediaSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.PageDrawEvents;

import java.util.List;
import java.util.Map;

public interface ISlideshareSession extends IMediaSession {
    void seekDone();
    ISlideshareReader getSlideshareReader();
    void reset();
    int getTimelineIterator();
    void setSlideView(ISlideView slideView);
    void setSeekHelperIntf(IKapsuleMediaListener mMediaListener);
    List<KapsuleImageIndex> getKapsuleImageIndex();
    String getSlidePath();
    Map<Long, PageDrawEvents.Info> getScribblemap();
}
