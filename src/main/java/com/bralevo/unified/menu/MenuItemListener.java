/*
 * Callbacks a menu item raises for a tap and for a switch toggle with its new state.
 */
package com.bralevo.unified.menu;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;

@SuppressWarnings("WeakerAccess")
public interface MenuItemListener {
    void onClick(MenuItemWrapperStyle menuItemStyle);
    void onSwitch(MenuItemWrapperStyle menuItemStyle, boolean isOn);
}
