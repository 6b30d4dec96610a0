/*
 * A Section variant that holds an ordered list of category ids, which Gson reads from the
 * "strings:ids" key and which are exposed as a List.
 */
package com.bralevo.middle.model.config.lobby;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

import java.util.List;

public class CategoriesSection extends Section {

    @SerializedName("strings:ids")
    private OrderedJSONObject<String> categories;

    /**
     * Returns the ids in their stored order; throws NullPointerException when the key was absent,
     * because categories is then null.
     */
    public List<String> getCategories() {
        return categories.getOrderedContent();
    }
}
