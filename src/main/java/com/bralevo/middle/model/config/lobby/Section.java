/*
 * Gson-mapped description of one lobby section: its type, element id, style and grid ids, an
 * optional Filter, layout flags and a parent Style bound from the "#parent" key. As a FilteredItem
 * it hands its filter to filtering code. getStyleId chooses which id drives style lookup, and copy
 * builds a new Section from this one.
 */
package com.bralevo.middle.model.config.lobby;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.commons.model.filter.Filter;
import com.bralevo.unified.commons.model.filter.FilteredItem;

/**
 * Default section content
 */
public class Section implements FilteredItem {
    @SerializedName("string:type")
    protected String type;

    @SerializedName("string:element_id")
    protected String id;

    @SerializedName("string:style_id")
    protected String styleId;

    @SerializedName("string:grid_id")
    protected String gridId;

    @SerializedName("filter:filter_")
    protected Filter filter;

    @SerializedName("boolean:sticky")
    protected boolean sticky;

    @SerializedName("boolean:inline")
    protected boolean inline;

    /**
     * Bound from the "#parent" key; copy shares this instance with the new section and does not
     * duplicate it.
     */
    @SerializedName("#parent")
    protected Style sectionStyle;

    public String getType() {
        return type;
    }

    public String getElementId() {
        return id;
    }

    /**
     * Priority is gridId, then styleId, then the element id, and both null and "" count as
     * missing. Example: gridId "" with styleId "s1" yields "s1"; with both empty, the result is
     * id.
     */
    public String getStyleId() {
        return !TextUtils.isEmpty(gridId) ? gridId : (!TextUtils.isEmpty(styleId) ? styleId : id);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isInline() {
        return inline;
    }

    public Style getSectionStyle() {
        return sectionStyle;
    }

    public String getGridId() {
        return gridId;
    }

    /**
     * Copies type, id, both flags and the style reference, and gives the copy its own Filter
     * through filter.copy(). styleId and gridId are not carried over, so the copy's getStyleId
     * returns its element id. The result is always a plain Section, even when called on a
     * subclass.
     */
    public Section copy() {
        Section copySection = new Section();
        copySection.type = type;
        copySection.id = id;
        copySection.filter = filter != null ? filter.copy() : null;
        copySection.sticky = sticky;
        copySection.inline = inline;
        copySection.sectionStyle = sectionStyle;
        return copySection;
    }
}
