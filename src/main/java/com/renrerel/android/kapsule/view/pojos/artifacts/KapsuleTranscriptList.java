/*
 * Groups transcript entries parsed from JSON: totalcount is copied as given, and list gets one
 * KapsuleTranscript per element of the "list" array, kept in array order. Missing keys leave 0 and
 * an empty list. A malformed element stops construction by rethrowing the JSONException unchecked.
 * withList and withTotalcount modify this instance and return it for chaining.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleTranscriptList {


    private long totalcount;
    private List<KapsuleTranscript> list = new ArrayList<KapsuleTranscript>();


    public KapsuleTranscriptList() {
    }


    public KapsuleTranscriptList(JSONObject object) {

        try {


            if (object.has("totalcount")) {
                this.totalcount = object.getLong("totalcount");
            }

            if (object.has("list")) {
                JSONArray jsonArray = object.getJSONArray("list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    this.list.add(new KapsuleTranscript(jsonArray.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

    }

    public List<KapsuleTranscript> getList() {
        return list;
    }

    public long getTotalcount() {
        return totalcount;
    }

    public void setList(List<KapsuleTranscript> list) {
        this.list = list;
    }

    public void setTotalcount(long totalcount) {
        this.totalcount = totalcount;
    }

    @Override
    public String toString() {
        // Appending the list calls toString on every entry, so the output grows with the list; two
        // entries print like "(Transcript List TotalCount: 2 List: [(Transcript ID: 1 Offset: 0),
        // (Transcript ID: 2 Offset: 0)])".
        return "(Transcript List TotalCount: " + this.totalcount + " List: " + this.list + ")";
    }

    public KapsuleTranscriptList withList(List<KapsuleTranscript> list) {
        this.list = list;
        return this;
    }

    public KapsuleTranscriptList withTotalcount(long totalcount) {
        this.totalcount = totalcount;
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
