/*
 * Represents one heat map point parsed from JSON: a value, the soff and eoff offsets, and the
 * ArtifactInHeatMap entries attached to it, built in order from the "artifacts" array. Keys are
 * read only when present, so a point with no "artifacts" key keeps an empty list. No relation
 * between soff and eoff is checked. Any unreadable value rethrows the original JSONException
 * unchecked, so construction fails as a whole rather than returning a half-parsed point.
 */
package com.renrerel.android.kapsule.view.pojos.heatmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatMapPoint {

    private List<ArtifactInHeatMap> artifacts = new ArrayList<>();
    private long value;
    private long soff;
    private long eoff;

    public HeatMapPoint(JSONObject object) {

        try {

            if (object.has("value")) {
                this.value = object.getLong("value");
            }
            if (object.has("eoff")) {
                this.eoff = object.getLong("eoff");
            }
            if (object.has("soff")) {
                this.soff = object.getLong("soff");
            }
            if (object.has("artifacts")) {
                JSONArray array = object.getJSONArray("artifacts");

                // A single bad element, such as a number instead of an object, makes getJSONObject
                // throw and discards the whole point along with the artifacts already parsed.
                for (int i = 0; i < array.length(); i++) {
                    ArtifactInHeatMap orts = new ArtifactInHeatMap(array.getJSONObject(i));
                    this.artifacts.add(orts);
                }
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public List<ArtifactInHeatMap> getArtifacts() {
        return artifacts;
    }

    public long getEoff() {
        return eoff;
    }

    public long getSoff() {
        return soff;
    }

    public long getValue() {
        return value;
    }

    public void setArtifacts(List<ArtifactInHeatMap> artifacts) {
        this.artifacts = artifacts;
    }

    public void setEoff(long eoff) {
        this.eoff = eoff;
    }

    public void setSoff(long soff) {
        this.soff = soff;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Labels soff as start and eoff as end, and leaves out the artifacts.
        String temp = "HeatMap Point : (value, start, end ) : (" + this.value + ", " + this.soff + ", " + this.eoff + ")";
        return temp;

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
