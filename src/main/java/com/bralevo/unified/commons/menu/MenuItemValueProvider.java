/*
 * Supplies a boolean value for a menu item, looked up by its Action.
 */
package com.bralevo.unified.commons.menu;

public interface MenuItemValueProvider {

    boolean getBooleanValueByAction(Action action);
}
