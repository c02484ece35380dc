/*
 * Callbacks through which a caller receives a kapsule's info, its playback data in one bundle,
 * quiz lists, raw meta-info JSON, token JSON and scribble info, with errors reported either as
 * text or as a KPointErrorCode. Because it extends INetworkListener, an implementer also takes on
 * that interface's callbacks.
 */
package com.renrerel.android.kapsule.view.listeners;

import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.INetworkListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.android.basekvlib.pojos.KapsuleMetaInfo;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.ScribbleInfo;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface for KPoint Video Data and related info.
 */
public interface IKapsuleViewListener extends INetworkListener{

    void onKapsuleInfoSuccess(Kapsule kapsule);

    /**
     * Delivers playback info, meta info, timeline list, image index list and AS index together, so
     * the receiver gets all view data in a single call.
     */
    void onKapsuleViewSuccess(KapsulePlaybackInfo kapsulePlaybackInfo,
                              KapsuleMetaInfo kapsuleMetaInfo,
                              List<KapsuleTimeLine> kapsuleTimeLineList,
                              List<KapsuleImageIndex> kapsuleImageIndexList,
                              KapsuleASIndex kapsuleASIndex);

    /**
     * Pairs the playback info with the kapsule's quiz list.
     */
    void onKapsulePlayBackInfoSuccess(KapsulePlaybackInfo kapsulePlaybackInfo,
                                      List<KapsuleQuiz> kapsuleQuizList);

    void onKapsuleViewError(String error);

    /**
     * Overload of the text error callback that carries a KPointErrorCode instead of a message.
     */
    void onKapsuleViewError(KPointErrorCode error);

    void onKapsuleMetaInfoSucces(JSONObject innerBodyJSONData);

    /**
     * Separate from onKapsuleMetaInfoSucces so the receiver can tell meta info meant for offline
     * use apart from the normal case.
     */
    void onKapsuleMetaInfoForOfflineSucces(JSONObject innerBodyJSONData);

    void onKVTokenCreated(JSONObject jsonBody);

    void setKapsuleScribbleInfo(ScribbleInfo scribbleInfo);
}
