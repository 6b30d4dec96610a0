/*
 * Stand-in for the game framework (headless, no drawing): the desktop layout of the golden chips panel.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip;

public class BjDesktopGoldenChipPanel extends BjGoldenChipsPanel {
}
