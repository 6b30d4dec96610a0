/*
 * Holds the lobby main menu and the cashier submenu, and finds a menu item by id with a
 * depth-first search. Items are checked in content order, and each item's own submenu is searched
 * right after the item itself.
 */
package com.bralevo.middle.model.menu;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The lobby menu and the cashier submenu.
 */
public class MenuConfig {

    @SerializedName("menu:main_menu")
    private MenuStyle menuStyle;

    @SerializedName("menu:cashier_submenu")
    private MenuStyle cashierSubmenuStyle;

    public MenuStyle getMenuStyle() {
        return menuStyle;
    }

    public MenuStyle getCashierSubmenuStyle() {
        return cashierSubmenuStyle;
    }

    /**
     * The item with this id in the menu, the cashier submenu or any submenu opened from them.
     */
    public MenuItemWrapperStyle getMenuItemStyleById(String id) {
        MenuItemWrapperStyle item = findItem(menuStyle, id);
        // The cashier submenu is searched only when the whole main menu tree has no match, so a
        // duplicate id resolves to the main menu's item.
        return item != null ? item : findItem(cashierSubmenuStyle, id);
    }

    private static MenuItemWrapperStyle findItem(MenuStyle menu, String id) {
        if (menu == null || menu.getContent() == null || id == null) {
            return null;
        }
        for (Map.Entry<String, MenuItemWrapperStyle> entry : menu.getContent().entrySet()) {
            MenuItemWrapperStyle item = entry.getValue();
            if (item == null) {
                continue;
            }
            if (id.equals(item.getId())) {
                return item;
            }
            // An item without action data ends this branch; otherwise its submenu is searched
            // before the loop moves to the next sibling.
            if (item.getMenuItemWrapperActionData() != null) {
                MenuItemWrapperStyle found = findItem(item.getMenuItemWrapperActionData().getSubmenuStyle(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
