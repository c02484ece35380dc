/*
 * Holds one artifact record read from a JSONObject. The constructor copies each known key that is
 * present into its field and leaves absent keys at Java defaults: null for strings, 0 for numbers.
 * After that, each field changes through a void setter or a with* method; both assign the same
 * field, but with* returns this, so calls chain, e.g. new
 * KapsuleArtifact(obj).withId(5).withText("x"). toString reports only id, type and offset.
 */
package com.renrerel.android.basekvlib.pojos.artifacts;

import org.json.JSONObject;

/**
 * Common base model for artifacts.
 */
public class KapsuleArtifact {

    private String text;

    private String artifact_type;

    /**
     * These three are read with getLong and stay 0 when their key is missing from the JSON.
     */
    private long rel_offset;
    private long duration;
    private long myartifact;

    private String displayname;

    /**
     * Read with getInt; 0 means the key was absent or was sent as 0, and the two cases cannot be
     * told apart.
     */
    private int id;

    private String visibility;

    /**
     * Construct from JSONObject
     * @param objectData
     */
    public KapsuleArtifact(JSONObject objectData){
        // Each key is checked with has() first, so a missing key is skipped instead of making the
        // getter throw. A key that is present but holds an unconvertible value still throws. A
        // null objectData throws NullPointerException at the first has() call.
        try {
            if(objectData.has("text"))
                this.text = objectData.getString("text");
            if(objectData.has("artifact_type")){
                this.artifact_type = objectData.getString("artifact_type");
            }
            if(objectData.has("rel_offset")){
                this.rel_offset = objectData.getLong("rel_offset");
            }
            if(objectData.has("duration")){
                this.duration = objectData.getLong("duration");
            }
            if(objectData.has("myartifact")) {
                this.myartifact = objectData.getLong("myartifact");
            }
            if(objectData.has("displayname")) {
                this.displayname = objectData.getString("displayname");
            }

            if(objectData.has("id")) {
                this.id = objectData.getInt("id");
            }
        } catch (Throwable t) {
            // The org.json getters declare the checked JSONException. Rethrowing through
            // sneakyThrow lets the constructor pass it out unchanged without a throws clause, so
            // callers receive the original exception, not a wrapper.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast targets a type variable that is erased at runtime, so it does no check and t is
     * thrown as is. The RuntimeException return is never produced; it only lets callers write
     * throw sneakyThrow(t).
     */
    private static <CHK extends Throwable> RuntimeException sneakyThrow(Throwable t) throws CHK {
        throw (CHK) t;
    }

    /**
     *
     * @return text
     * The text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * @param text
     * The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Same assignment as setText, but it returns this so several with* calls can be chained on one
     * object.
     */
    public KapsuleArtifact withText(String text) {
        this.text = text;
        return this;
    }
    /**
     *
     * @return artifact_type
     * The artifact_type
     */
    public String getArtifact_type() {
        return artifact_type;
    }

    /**
     *
     * @param artifact_type
     * The artifact_type
     */
    public void setArtifact_type(String artifact_type) {
        this.artifact_type = artifact_type;
    }

    public KapsuleArtifact withArtifact_type(String artifact_type) {
        this.artifact_type = artifact_type;
        return this;
    }

    /**
     *
     * @return rel_offset
     * The rel_offset
     */
    public long getRel_offset() {
        return rel_offset;
    }

    /**
     *
     * @param rel_offset
     * The rel_offset
     */
    public void setRel_offset(long rel_offset) {
        this.rel_offset = rel_offset;
    }

    public KapsuleArtifact withRel_offset(long rel_offset) {
        this.rel_offset = rel_offset;
        return this;
    }
    /**
     *
     * @return duration
     * The duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     *
     * @param duration
     * The duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public KapsuleArtifact withDuration(long duration) {
        this.duration = duration;
        return this;
    }
    /**
     *
     * @return myartifact
     * The myartifact
     */
    public long getMyartifact() {
        return myartifact;
    }

    /**
     *
     * @param myartifact
     * The myartifact
     */
    public void setMyartifact(long myartifact) {
        this.myartifact = myartifact;
    }

    public KapsuleArtifact withMyartifact(long myartifact) {
        this.myartifact = myartifact;
        return this;
    }

    public String getDisplayname() {
        return this.displayname;
    }

    public KapsuleArtifact withDisplayname(String displayName){
        this.displayname=displayName;
        return this;
    }

    public void setDisplayname(String displayName){
        this.displayname=displayName;
    }

    public String getVisibility() {
        return this.visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public KapsuleArtifact withVisibility(String visibility){
        this.visibility = visibility;
        return this;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(int id) {
        this.id = id;
    }

    public KapsuleArtifact withId(int id) {
        this.id = id;
        return this;
    }

    /**
     *
     * @return id
     * The id
     */
    public int getId() {
        return id;
    }

    // //////// Artifact string representation //////
    @Override
    public String toString(){
        String stringToReturn = "";
        // Example: id 7, type "note", offset 1500 gives "Artifact ID: 7 Type: note Offset: 1500";
        // a null type prints as "null".
        stringToReturn = stringToReturn.concat("Artifact ID: "+ this.id+" Type: "+this.artifact_type+" Offset: "+this.rel_offset);
        return stringToReturn;
    }
}
