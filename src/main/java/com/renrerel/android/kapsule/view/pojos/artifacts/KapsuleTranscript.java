/*
 * Holds one transcript entry parsed from JSON: an id, its text, rel_offset and duration. The JSON
 * constructor is the only constructor, so every instance starts from a JSONObject. Keys absent
 * there leave 0 or null, and the with* methods let callers overwrite fields afterwards in one
 * chained call. Unreadable values raise the original JSONException unchecked.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleTranscript {
    private long id;
    private long rel_offset;
    private String text;
    private long duration;

    public KapsuleTranscript(JSONObject object) {

        try {
            if (object.has("rel_offset")) {
                this.rel_offset = object.getLong("rel_offset");
            }
            if (object.has("id")) {
                this.id = object.getLong("id");
            }

            if (object.has("text")) {
                this.text = object.getString("text");
            }

            if (object.has("duration")) {
                this.duration = object.getLong("duration");
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public long getRel_offset() {
        return rel_offset;
    }

    public String getText() {
        return text;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setRel_offset(long rel_offset) {
        this.rel_offset = rel_offset;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Leaves out text and duration, so two entries with equal id and rel_offset print
        // identically.
        return "(Transcript ID: " + this.id + " Offset: " + this.rel_offset + ")";

    }


    /**
     * Mutates and returns this same object rather than a copy, so t.withId(5).withText("hi")
     * changes t itself; the set* methods do the same without returning anything.
     */
    public KapsuleTranscript withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public KapsuleTranscript withId(long id) {
        this.id = id;
        return this;
    }

    public KapsuleTranscript withRel_offset(long rel_offset) {
        this.rel_offset = rel_offset;
        return this;
    }

    public KapsuleTranscript withText(String text) {
        this.text = text;
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
