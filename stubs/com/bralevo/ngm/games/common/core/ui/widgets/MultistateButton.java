/*
 * Stand-in for the game framework (headless, no drawing): a button with a look per state.
 */
package com.bralevo.ngm.games.common.core.ui.widgets;

import com.bralevo.ngm.uicore.widget.parents.MultistatePanel;

public class MultistateButton extends MultistatePanel {
}
