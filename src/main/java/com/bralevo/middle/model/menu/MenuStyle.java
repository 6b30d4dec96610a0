package com.bralevo.middle.model.menu;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

/**
 * A menu or submenu: its items keyed by item id, in display order, and the menu properties.
 */
public class MenuStyle {

    @SerializedName("content:content_")
    private OrderedJSONObject<MenuItemWrapperStyle> content;

    @SerializedName("properties:properties_")
    private MenuProperties menuProperties;

    /**
     * Id of the menu item that opens this menu; empty for a menu opened on its own, such as the
     * cashier submenu.
     */
    @SerializedName("string:parent_id")
    private String parentId = "";

    public OrderedJSONObject<MenuItemWrapperStyle> getContent() {
        return content;
    }

    public MenuProperties getMenuProperties() {
        return menuProperties;
    }

    /**
     * The parent item id, which is what a submenu screen is opened with.
     */
    @Override
    public String toString() {
        return parentId;
    }
}
