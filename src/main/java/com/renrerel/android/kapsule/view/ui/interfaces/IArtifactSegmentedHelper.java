/*
 * Declares a helper over an ordered set of segmented Views. It can add Views singly or as a List,
 * hide, show or select a View either directly or by index, step to the next or previous View, and
 * report the first visible or the selected one.
 */
package com.renrerel.android.kapsule.view.ui.interfaces;

import android.view.View;

import java.util.List;

public interface IArtifactSegmentedHelper {

    void reset();

    View getFirstVisibleArtifactView();

    void hideSegmentedViewAtIndex(int index);

    void showSegmentedViewAtIndex(int index);

    View getNextArtifactView();

    int getNextArtifactIndex();

    View getPreviousArtifactView();

    int getPreviousArtifactIndex();

    void addSegmentedView(View segmentedView);

    void addSegmentedViews(List<View> segmentedViews);

    void hideSegmentedView(View segmentedView);

    void showSegmentedView(View segmentedView);

    View getSelectedArtifactView();

    int getSelectedArtifactIndex();

    void selectArtifactView(View segmentedView);

    void selectArtifactViewAtIndex(int index);
}
