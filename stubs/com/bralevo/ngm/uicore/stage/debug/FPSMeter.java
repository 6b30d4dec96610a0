/*
 * Stand-in for the game engine (headless, no drawing): a label for the frame rate.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.widget.controls.Label;

public class FPSMeter extends Label {
}
