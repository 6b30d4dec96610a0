/*
 * Declares a showable, pausable menu whose items are hidden or shown by Action and whose clicks go
 * to a listener.
 */
package com.bralevo.unified.commons.menu;

public interface Menu {

    void show();

    void hide();

    boolean isShown();

    void onPause();

    void onResume();

    void setEnabled(boolean enabled);

    void hideItemByAction(Action player_for_real);

    void showItemByAction(Action player_for_real);

    void setItemActionListener(MenuItemActionListener listener);
}
