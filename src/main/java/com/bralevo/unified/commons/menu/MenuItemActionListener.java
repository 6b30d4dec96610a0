/*
 * Receives menu item clicks and switch toggles, each with its Action, code, URL and ActionData.
 */
package com.bralevo.unified.commons.menu;

public interface MenuItemActionListener {

    void onItemClick(Action action, String code, String url, ActionData actionData);

    void onItemSwitch(Action action, String code, String url, ActionData actionData, final boolean isChecked);
}
