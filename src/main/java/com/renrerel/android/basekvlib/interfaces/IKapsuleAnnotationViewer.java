package com.renrerel.android.basekvlib.interfaces;

import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;

import java.util.List;

/**
 * Shows the annotations of a kapsule as the video plays.
 */
public interface IKapsuleAnnotationViewer {
    void set(List<KapsuleAnnotation> annotationList);
    /**
     * set supplies the annotations. process, seek and end take the player's current time.
     */
    void process(int time);
    void end(int currentPosition);
    void seek(int currentPosition);
    void reset();
}
