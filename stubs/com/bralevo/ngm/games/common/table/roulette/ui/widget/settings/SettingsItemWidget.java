/*
 * Stand-in for the game framework (headless, no drawing): an item of the settings panel.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.settings;

import com.bralevo.ngm.uicore.widget.parents.Pane;

public class SettingsItemWidget extends Pane {
}
