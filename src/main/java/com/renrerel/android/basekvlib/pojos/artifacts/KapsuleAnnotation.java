/*
 * Builds an annotation model from a JSON object. The superclass constructor reads the shared
 * artifact keys first, then this constructor copies each annotation key that is present into a
 * field and leaves absent keys at Java defaults. Getters and setters then expose the fields with
 * no validation. A parsing failure is rethrown unchecked through sneakyThrow, so the constructor
 * declares no exception.
 */
package com.renrerel.android.basekvlib.pojos.artifacts;

import org.json.JSONObject;

public class KapsuleAnnotation extends KapsuleArtifact {

    private String anon_displayname;
    private String vertical_pos;
    /**
     * Holds the raw JSON value exactly as parsed, with no conversion, so callers must check its
     * runtime type; thumbnail_path is handled the same way.
     */
    private Object zoom_xy;

    private long abs_duration;
    private String horizontal_pos;
    private String background_color;
    private String annotation_type;
    private Object thumbnail_path;
    /**
     * Stays 0 both when the key is absent and when its JSON value is null, so a 0 here does not
     * tell those two cases apart.
     */
    private long size;

    private long adid;

    private String color;
    private long abs_offset;
    private String border_color;
    private double y;
    private double x;
    private long end_time;
    private long start_time;


    public KapsuleAnnotation(JSONObject objectData) {
        // Runs first, so the shared artifact fields are filled before any annotation key is read;
        // a null objectData already fails there with a NullPointerException.
        super(objectData);

        try {
            // Each key is read only when present; an absent key leaves its field at the Java
            // default, which is null for strings and objects and 0 for numbers.
            if (objectData.has("anon_displayname")) {
                this.anon_displayname = objectData.getString("anon_displayname");
            }
            if (objectData.has("vertical_pos")) {
                this.vertical_pos = objectData
                        .getString("vertical_pos");
            }
            if (objectData.has("zoom_xy")) {
                this.zoom_xy = objectData.get("zoom_xy");
            }
            if (objectData.has("abs_duration")) {
                this.abs_duration = objectData.getLong("abs_duration");
            }
            if (objectData.has("horizontal_pos")) {
                this.horizontal_pos = objectData
                        .getString("horizontal_pos");
            }
            if (objectData.has("background_color")) {
                this.background_color = objectData
                        .getString("background_color");
            }
            if (objectData.has("annotation_type")) {
                this.annotation_type = objectData
                        .getString("annotation_type");
            }
            if (objectData.has("thumbnail_path")) {
                this.thumbnail_path = objectData
                        .get("thumbnail_path");
            }
            // JSON null is screened by its text because getLong would fail on it: {"size": null}
            // gives "null" here and leaves size at 0, while {"size": 2048} sets 2048.
            if (objectData.has("size")) {
                if (!objectData.get("size").toString()
                        .equalsIgnoreCase("null")) {
                    this.size = objectData.getLong("size");
                }
            }
            if (objectData.has("adid")) {
                this.adid = objectData.getLong("adid");
            }
            if (objectData.has("color")) {
                this.color = objectData.getString("color");
            }
            if (objectData.has("abs_offset")) {
                this.abs_offset = objectData.getLong("abs_offset");
            }
            if (objectData.has("border_color")) {
                this.border_color = objectData
                        .getString("border_color");
            }
            if (objectData.has("y")) {
                this.y = objectData.getDouble("y");
            }
            if (objectData.has("x")) {
                this.x = objectData.getDouble("x");
            }
            if (objectData.has("end_time")) {
                this.end_time = objectData.getLong("end_time");
            }
            if (objectData.has("start_time")) {
                this.start_time = objectData.getLong("start_time");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type variable is unchecked and erased, so a checked exception is thrown
     * without being declared; the method never returns, and its RuntimeException return type only
     * lets callers write throw sneakyThrow(t) as a terminating statement.
     */
    private static <CHK extends Throwable> RuntimeException sneakyThrow(Throwable t) throws CHK {
        throw (CHK) t;
    }

    public long getAbs_duration() {
        return this.abs_duration;
    }

    /**
     * @return The abs_offset
     */
    public long getAbs_offset() {
        return this.abs_offset;
    }


    public long getAdid() {
        return this.adid;
    }

    public String getAnnotation_type() {
        return this.annotation_type;
    }

    public String getAnon_displayname() {
        return this.anon_displayname;
    }

    public String getBackground_color() {
        return this.background_color;
    }

    public String getBorder_color() {
        return this.border_color;
    }

    public String getColor() {
        return this.color;
    }

    public long getEnd_time() {
        return this.end_time;
    }

    public String getHorizontal_pos() {
        return this.horizontal_pos;
    }

    public long getSize() {
        return this.size;
    }

    public long getStart_time() {
        return this.start_time;
    }

    public Object getThumbnail_path() {
        return this.thumbnail_path;
    }


    public String getVertical_pos() {
        return this.vertical_pos;
    }


    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public Object getZoom_xy() {
        return this.zoom_xy;
    }

    public void setAbs_duration(long abs_duration) {
        this.abs_duration = abs_duration;
    }

    /**
     * @param abs_offset The abs_offset
     */
    public void setAbs_offset(long abs_offset) {
        this.abs_offset = abs_offset;
    }


    public void setAdid(long adid) {
        this.adid = adid;
    }

    public void setAnnotation_type(String annotation_type) {
        this.annotation_type = annotation_type;
    }

    public void setAnon_displayname(String anon_displayname) {
        this.anon_displayname = anon_displayname;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }


    public void setColor(String color) {
        this.color = color;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setHorizontal_pos(String horizontal_pos) {
        this.horizontal_pos = horizontal_pos;
    }


    public void setSize(long size) {
        this.size = size;
    }


    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setThumbnail_path(Object thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public void setVertical_pos(String vertical_pos) {
        this.vertical_pos = vertical_pos;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }


    public void setZoom_xy(Object zoom_xy) {
        this.zoom_xy = zoom_xy;
    }

    @Override
    public String toString()   {
        // Returns an empty string, replacing the id, type and offset summary that the base class
        // would print.
        String stringToReturn = "";
        stringToReturn = stringToReturn.concat("");
        return stringToReturn;
    }
}
