/*
 * Orders kapsule artifacts by ascending relative offset, treating equal offsets as equal, for use
 * in sorting.
 */
package com.renrerel.android.kapsule.view.util;

import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;

import java.util.Comparator;

public class ArtifactComparator implements Comparator<KapsuleArtifact> {


    @Override
    public int compare(KapsuleArtifact artifact1, KapsuleArtifact artifact2) {

        if (artifact1.getRel_offset() == artifact2.getRel_offset())
            return 0;
        if (artifact1.getRel_offset() < artifact2.getRel_offset())
            return -1;
        return 1;
    }
}
