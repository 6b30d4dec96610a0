/*
 * Stand-in for the game framework (headless, no drawing): a chip widget.
 */
package com.bralevo.ngm.games.common.table.ui.widget;

import com.bralevo.ngm.uicore.widget.parents.Pane;

public class Chip extends Pane {
}
