package com.bralevo.middle.model.menu;

import com.bralevo.middle.model.config.lobby.style.Style;

/**
 * Style of the button of a menu item.
 */
public class MenuItemStyle extends Style {
}
