/*
 * Describes one artifact placed on a heat map, parsed from JSON into rel_off, text and an
 * artifact_type kept as a raw string rather than an enum. Only the JSON constructor exists, and
 * each key is read only when present, so missing ones leave 0 or null. HeatMapPoint builds one of
 * these for each element of its "artifacts" array.
 */
package com.renrerel.android.kapsule.view.pojos.heatmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtifactInHeatMap {
    private long rel_off;
    private String text;
    /**
     * Stored without validation, so any string from the JSON is accepted here.
     */
    private String artifact_type;

    public ArtifactInHeatMap(JSONObject object) {
        try {
            if (object.has("text")) {
                this.text = object.getString("text");
            }
            if (object.has("rel_off")) {
               this.rel_off = object.getLong("rel_off");
            }
            if (object.has("artifact_type")) {
                this.artifact_type = object.getString("artifact_type");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getArtifact_type() {
        return artifact_type;
    }

    public long getRel_off() {
        return rel_off;
    }

    public String getText() {
        return text;
    }

    public void setArtifact_type(String artifact_type) {
        this.artifact_type = artifact_type;
    }

    public void setRel_off(long rel_off) {
        this.rel_off = rel_off;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ArtifactInHeatMap : " + this.artifact_type + ", " + this.rel_off + ", " + this.text;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
