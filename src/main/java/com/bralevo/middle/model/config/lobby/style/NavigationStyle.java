/*
 * A Style subtype that adds a navigation position string and a Filter, both read by Gson, and
 * exposes that filter through FilteredItem in the same way Section does.
 */
package com.bralevo.middle.model.config.lobby.style;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.filter.Filter;
import com.bralevo.unified.commons.model.filter.FilteredItem;

public class NavigationStyle extends Style implements FilteredItem {

    @SerializedName("string:navigation_position")
    private String navigationPosition;

    /**
     * Read from the same "filter:filter_" key that Section uses.
     */
    @SerializedName("filter:filter_")
    protected Filter filter;


    public String getNavigationPosition() {
        return navigationPosition;
    }


    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
