/*
 * Stand-in for the game framework (headless, no drawing): the multi-state panel of the roulette screens.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget;

import com.bralevo.ngm.uicore.widget.parents.MultistatePanel;

public class RouletteMultiStatePanel extends MultistatePanel {
}
