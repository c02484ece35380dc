/*
 * Holds one search result, read from a JSON object, rebuilt from a Parcel, or built with setters
 * and the chainable with-methods that return this. Offset and id are stored as strings but read
 * and written as ints, converting on each call. Instances travel through Android Parcels:
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * connects the two. JSON errors reach the caller unchecked through sneakyThrow instead of being
 * logged.
 */
package com.renrerel.android.basekvlib.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SearchInKapsuleObject implements Parcelable {

    /**
     * Kept as text as the JSON gives it; getRel_offset and getId parse their strings on demand.
     */
    private String rel_offset;
    private String id;
    private String duration;
    private String text;
    private double score;
    private String artifact_type;
    private String y;
    private String x;
    private String thumbnail_url;



    public void setRel_offset(int rel_offset) {
        this.rel_offset = Integer.toString(rel_offset);
    }

    /**
     *
     * @return
     *     The rel_offset
     */
    public int getRel_offset() {
        // Null gives 0; stored "1500" returns 1500, while text that is not a plain integer, such
        // as "12.5", makes parseInt throw NumberFormatException at this call, not while parsing
        // the JSON.
        return rel_offset == null ? 0 : Integer.parseInt(rel_offset);
    }

    /**
     *
     * @return
     *     The id
     */
    public int getId() {
        // Same conversion as getRel_offset: null gives 0, and a stored "42" returns 42.
        return id == null ? 0 : Integer.parseInt(id);
    }

    public void setId(int id) {
        this.id = Integer.toString(id);
    }


    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    /**
     *
     * @return
     *     The score
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     *
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     *
     * @return
     *     The artifact_type
     */
    public String getArtifact_type() {
        return artifact_type;
    }

    public void setArtifact_type(String artifact_type) {
        this.artifact_type = artifact_type;
    }

    /**
     *
     * @return
     *     The x
     */
    public String getX() {
        return x;
    }

    /**
     *
     * @param x
     *     The x
     */
    public void setX(String x) {
        this.x = x;
    }

    /**
     *
     * @return
     *     The y
     */
    public String getY() {
        return y;
    }

    /**
     *
     * @param y
     *     The y
     */
    public void setY(String y) {
        this.y = y;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }




    public SearchInKapsuleObject() {
        super();
    }


    public SearchInKapsuleObject withRel_offset(int rel_offset) {
        this.rel_offset = Integer.toString(rel_offset);
        return this;
    }


    public SearchInKapsuleObject withId(int id) {
        this.id = Integer.toString(id);
        return this;
    }

    public SearchInKapsuleObject withDuration(String duration) {
        this.duration = duration;
        return this;
    }


    public SearchInKapsuleObject withScore(double score) {
        this.score = score;
        return this;
    }


    public SearchInKapsuleObject withText(String text) {
        this.text = text;
        return this;
    }


    public SearchInKapsuleObject withArtifact_type(String artifact_type) {
        this.artifact_type = artifact_type;
        return this;
    }


    public SearchInKapsuleObject withX(String x) {
        this.x = x;
        return this;
    }


    public SearchInKapsuleObject withY(String y) {
        this.y = y;
        return this;
    }


    public SearchInKapsuleObject withThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
        return this;
    }


    @Override
    public String toString() {
        // Prints the raw stored strings, so a missing id or offset shows as null.
        return "SearchInKapsuleObject ID: "+this.id+" Offset: "+this.rel_offset+" Type: "+this.artifact_type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the double score sits between
     * text and artifact_type, and x comes before y.
     */
    public SearchInKapsuleObject(Parcel in) {
        rel_offset = in.readString();
        id = in.readString();
        duration = in.readString();
        text = in.readString();
        score = in.readDouble();
        artifact_type = in.readString();
        x = in.readString();
        y = in.readString();
        thumbnail_url = in.readString();
    }

    public SearchInKapsuleObject (JSONObject seachResultObj) {
        try {

            if (seachResultObj.has("rel_offset"))
                this.rel_offset = seachResultObj.getString
                        ("rel_offset");
            if (seachResultObj.has("id"))
                this.id = seachResultObj.getString("id");

            if (seachResultObj.has("duration"))
                this.duration = seachResultObj.getString("duration");

            if (seachResultObj.has("text"))
                this.text = seachResultObj.getString("text");

            // score stays 0.0 when the key is missing, and the other fields stay null.
            if (seachResultObj.has("score"))
                this.score = seachResultObj.getDouble("score");

            if (seachResultObj.has("artifact_type"))
                this.artifact_type = seachResultObj.getString
                        ("artifact_type");

            if (seachResultObj.has("y"))
                this.y = seachResultObj.getString("y");

            if (seachResultObj.has("x"))
                this.x = seachResultObj.getString("x");

            if (seachResultObj.has("thumbnail_url"))
                this.thumbnail_url = seachResultObj.getString("thumbnail_url");
        } catch (JSONException e) {
            // passed on to the caller without being declared
            throw sneakyThrow(e);
        }

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must also be made in the Parcel constructor, or values land in
        // the wrong fields.
        dest.writeString(rel_offset);
        dest.writeString(id);
        dest.writeString(duration);
        dest.writeString(text);
        dest.writeDouble(score);
        dest.writeString(artifact_type);
        dest.writeString(x);
        dest.writeString(y);
        dest.writeString(thumbnail_url);
    }


    /**
     * Used by the Parcelable machinery to rebuild instances; newArray gives a typed array whose
     * entries are null.
     */
    public static final Creator<SearchInKapsuleObject> CREATOR = new Creator<SearchInKapsuleObject>() {
        @Override
        public SearchInKapsuleObject createFromParcel(Parcel in) {
            return new SearchInKapsuleObject(in);
        }

        @Override
        public SearchInKapsuleObject[] newArray(int size) {
            return new SearchInKapsuleObject[size];
        }
    };

    /**
     * T is inferred as RuntimeException at the call, and the erased cast does nothing at runtime,
     * so the checked exception is thrown unchanged without a throws clause. The method never
     * returns, and its return type lets callers write throw sneakyThrow(e) so the compiler sees
     * that branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
