package com.bralevo.middle.model.menu;

/**
 * Platform a menu item is meant for. Constant names are the config values.
 */
public enum MenuItemOs {
    android,
    ios
}
