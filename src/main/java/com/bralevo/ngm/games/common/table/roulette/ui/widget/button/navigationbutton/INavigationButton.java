package com.bralevo.ngm.games.common.table.roulette.ui.widget.button.navigationbutton;

/**
 * A button that moves between the screens of the table.
 */
public interface INavigationButton {
}
