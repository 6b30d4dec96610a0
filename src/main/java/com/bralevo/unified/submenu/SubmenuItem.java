package com.bralevo.unified.submenu;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;

/**
 * One submenu row: the menu item and, for switch items, whether the switch is on.
 */
public class SubmenuItem {

    private final MenuItemWrapperStyle menuItemStyle;
    private boolean enabled;

    public SubmenuItem(MenuItemWrapperStyle menuItemStyle, boolean enabled) {
        this.menuItemStyle = menuItemStyle;
        this.enabled = enabled;
    }

    public MenuItemWrapperStyle getMenuItemStyle() {
        return menuItemStyle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
