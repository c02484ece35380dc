package com.renrerel.android.kapsule.view.ui.listeners;

import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;

public interface IOnKapsuleVismarkClickedListener {

    void onKapsuleArtifactClicked(int artifactTimeInVideo, IKapsuleArtifactsManager.KapsuleArtifactType mKapsuleArtifactType, KapsuleComment kapsuleComment, SearchInKapsuleObject searchInKapsuleObject, boolean isLastSearched);

    void onKapsuleArtifactLongClicked(int artifactTimeInVideo, IKapsuleArtifactsManager.KapsuleArtifactType mKapsuleArtifactType);
}
