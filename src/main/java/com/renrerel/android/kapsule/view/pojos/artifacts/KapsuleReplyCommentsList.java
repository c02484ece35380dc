/*
 * Wraps a batch of comments parsed from JSON: totalcount is copied as given, and list holds one
 * KapsuleComment per element of the "list" array, in array order. Nothing ties totalcount to the
 * list's size, so the two can differ. A missing key leaves 0 or an empty list. A bad element stops
 * construction with the original JSONException thrown unchecked.
 */
package com.renrerel.android.kapsule.view.pojos.artifacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleReplyCommentsList {

    private long totalcount;
    private List<KapsuleComment> list = new ArrayList<KapsuleComment>();

    public KapsuleReplyCommentsList() {
    }

    public KapsuleReplyCommentsList(JSONObject object) {
        try {
            if (object.has("totalcount")) {
                this.totalcount = object.getLong("totalcount");
            }

            if (object.has("list")) {
                JSONArray array = object.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new KapsuleComment(array.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<KapsuleComment> getList() {
        return list;
    }

    public long getTotalcount() {
        return totalcount;
    }

    public void setList(List<KapsuleComment> list) {
        this.list = list;
    }

    public void setTotalcount(long totalcount) {
        this.totalcount = totalcount;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
