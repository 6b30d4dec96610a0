package com.bralevo.middle.model.menu;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

/**
 * The in-game menu: its sections (top, bottom) keyed by section id.
 */
public class GameMenuStyle {

    @SerializedName("content:content_")
    private OrderedJSONObject<MenuStyle> contentList;

    public OrderedJSONObject<MenuStyle> getContentList() {
        return contentList;
    }
}
