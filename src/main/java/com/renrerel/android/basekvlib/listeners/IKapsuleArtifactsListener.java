/*
 * Callbacks for adding and fetching artifacts; each reports the artifact type, failures carry an
 * error string, and a successful add also carries an int position with its untyped response.
 */
package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;

public interface IKapsuleArtifactsListener {
    void onAddArtifactFailure(String error, IKapsuleArtifactsManager.KapsuleArtifactType type);
    void onAddArtifactSuccess(Object response, IKapsuleArtifactsManager.KapsuleArtifactType type, int position);
    void onFetchArtifactSuccess(Object response, IKapsuleArtifactsManager.KapsuleArtifactType type);
    void onFetchArtifactFailure(String error, IKapsuleArtifactsManager.KapsuleArtifactType type);

}
