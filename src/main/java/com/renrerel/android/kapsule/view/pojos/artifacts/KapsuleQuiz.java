/*
 * Holds one quiz parsed from a JSON object: its scalar settings plus an ordered list of KapsuleMCQ
 * entries, one built from each element of the "mcqs" array. The JSON constructor reads each key
 * only when it is present, so absent keys keep Java defaults (0, null, false, an empty list). Any
 * value that cannot be read stops construction, and the original JSONException is thrown
 * unchecked. The no-argument constructor and the setters let callers build an instance by hand
 * instead. appears_at reuses the AppearAt enum nested in KapsuleMCQ.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleQuiz {
    private long id;
    private String g_conf_id;
    private long passing_score;
    private String title;
    private String description;
    private KapsuleMCQ.AppearAt appears_at;
    private boolean show_answser_flag;
    private boolean compulsory_flag;
    private boolean apply_to_all;
    /**
     * Starts as an empty list rather than null, so getMcqs returns an empty list when the JSON has
     * no "mcqs" key; setMcqs replaces this reference, and passing null there makes getMcqs return
     * null.
     */
    private List<KapsuleMCQ> mcqs = new ArrayList<>();

    public KapsuleQuiz() {
    }

    /**
     * A null object throws NullPointerException at the first has call; keys can appear in any
     * order because each one is looked up by name.
     */
    public KapsuleQuiz(JSONObject object) {
        try {
            if (object.has("id")) {
                this.id = object.getLong("id");
            }
            if (object.has("g_conf_id")) {
                this.g_conf_id = object.getString("g_conf_id");
            }
            if (object.has("passing_score")) {
                this.passing_score = object.getLong("passing_score");
            }
            if (object.has("title")) {
                this.title = object.getString("title");
            }
            if (object.has("description")) {
                this.description = object.getString("description");
            }
            if (object.has("appears_at")) {
                // valueOf matches the exact constant name, so an unknown or differently cased
                // string throws IllegalArgumentException, which the JSONException catch below does
                // not intercept.
                this.appears_at = KapsuleMCQ.AppearAt.valueOf(object.getString("appears_at"));
            }
            if (object.has("show_answser_flag")) {
                this.show_answser_flag = object.getBoolean("show_answser_flag");
            }
            if (object.has("compulsory_flag")) {
                this.compulsory_flag = object.getBoolean("compulsory_flag");
            }
            if (object.has("apply_to_all")) {
                this.apply_to_all = object.getBoolean("apply_to_all");
            }

            if (object.has("mcqs")) {
                JSONArray jsonArray = object.getJSONArray("mcqs");

                // Elements are appended in array order, so [{...},{...}] gives two questions at
                // index 0 and 1. A non-object element makes getJSONObject throw, which ends
                // construction, so no partly filled quiz is produced.
                for (int i = 0; i < jsonArray.length(); i++) {
                    KapsuleMCQ mcq = new KapsuleMCQ(jsonArray.getJSONObject(i));
                    mcqs.add(mcq);
                }
            }


        } catch (JSONException e) {
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws the
            // original JSONException, so callers get it unwrapped even though this constructor
            // declares no checked exception.
            throw sneakyThrow(e);
        }

    }

    public KapsuleMCQ.AppearAt getAppears_at() {
        return appears_at;
    }

    public String getDescription() {
        return description;
    }

    public String getG_conf_id() {
        return g_conf_id;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this quiz's questions.
     */
    public List<KapsuleMCQ> getMcqs() {
        return mcqs;
    }

    public long getPassing_score() {
        return passing_score;
    }

    public String getTitle() {
        return title;
    }

    public boolean isApply_to_all() {
        return apply_to_all;
    }

    public boolean isCompulsory_flag() {
        return compulsory_flag;
    }

    public boolean isShow_answser_flag() {
        return show_answser_flag;
    }

    public void setAppears_at(KapsuleMCQ.AppearAt appears_at) {
        this.appears_at = appears_at;
    }

    public void setApply_to_all(boolean apply_to_all) {
        this.apply_to_all = apply_to_all;
    }

    public void setCompulsory_flag(boolean compulsory_flag) {
        this.compulsory_flag = compulsory_flag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setG_conf_id(String g_conf_id) {
        this.g_conf_id = g_conf_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMcqs(List<KapsuleMCQ> mcqs) {
        this.mcqs = mcqs;
    }

    public void setPassing_score(long passing_score) {
        this.passing_score = passing_score;
    }

    public void setShow_answser_flag(boolean show_answser_flag) {
        this.show_answser_flag = show_answser_flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Shows only title and appears_at; ids, flags and the question list are left out.
        return "Quiz {title : " + this.title + ", appears at : " + this.appears_at + "}";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
