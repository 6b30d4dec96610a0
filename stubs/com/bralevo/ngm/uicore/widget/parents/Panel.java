/*
 * Stand-in for the game engine (headless, no drawing): a plain pane.
 */
package com.bralevo.ngm.uicore.widget.parents;

public class Panel extends Pane {
}
