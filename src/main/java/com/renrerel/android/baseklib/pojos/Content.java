/*
 * Builds a category entry from a JSON object: it reads an optional category name, an optional
 * show-title flag and a subcategory array. Each array element becomes a Subcategory in order.
 * Absent keys leave null fields or an empty list, while any parse failure aborts construction with
 * the original exception.
 */
package com.renrerel.android.baseklib.pojos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Content {
    private String category;
    /**
     * Boxed, so it stays null when the JSON key is absent, unlike a primitive false.
     */
    private Boolean showCategoryTitle;
    /**
     * Starts empty, so a missing subcategory key yields an empty list, not null.
     */
    private List<Subcategory> subcategory = new ArrayList<Subcategory>();

    public Content(JSONObject jsonObject) {

        try {
            if (jsonObject.has("category"))
                this.category = jsonObject.getString("category");

            if (jsonObject.has("showCategoryTitle"))
                this.showCategoryTitle = jsonObject
                        .getBoolean("showCategoryTitle");

            if (jsonObject.has("subcategory")) {
                JSONArray array = jsonObject.getJSONArray("subcategory");
                // Every element must be a JSON object; if one is not, getJSONObject throws and the
                // partly filled list is lost with the object.
                for (int i = 0; i < array.length(); i++) {
                    this.subcategory.add(new Subcategory(array
                            .getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            throw rethrowUnchecked(e);
        }

    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getShowCategoryTitle() {
        return showCategoryTitle;
    }

    public void setShowCategoryTitle(Boolean showCategoryTitle) {
        this.showCategoryTitle = showCategoryTitle;
    }

    public List<Subcategory> getSubcategory() {
        // Returns the live list, so callers' changes alter this object.
        return subcategory;
    }

    public void setSubcategory(List<Subcategory> subcategory) {
        this.subcategory = subcategory;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
