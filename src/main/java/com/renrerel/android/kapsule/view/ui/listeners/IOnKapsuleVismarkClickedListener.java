/*
 * Declares click and long-click callbacks for Kapsule artifacts. A click also carries a
 * KapsuleComment, a SearchInKapsuleObject and a shouldScroll flag, while a long click carries only
 * the position and the artifact type.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;

public interface IOnKapsuleVismarkClickedListener {

    void onKapsuleArtifactClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType mKapsuleArtifactType, KapsuleComment kapsuleComment, SearchInKapsuleObject searchInKapsuleObject, boolean shouldScroll);

    void onKapsuleArtifactLongClicked(int position, IKapsuleArtifactsManager.KapsuleArtifactType mKapsuleArtifactType);
}
