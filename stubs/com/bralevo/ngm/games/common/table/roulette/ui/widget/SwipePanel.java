/*
 * Stand-in for the game framework (headless, no drawing): the swipe panel of the roulette screens.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget;

public class SwipePanel extends com.bralevo.ngm.uicore.widget.parents.SwipePanel {
}
