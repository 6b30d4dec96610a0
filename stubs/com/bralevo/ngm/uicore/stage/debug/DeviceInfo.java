/*
 * Stand-in for the game engine (headless, no drawing): a panel with device facts.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.widget.parents.VBox;

public class DeviceInfo extends VBox {
}
