/*
 * Stand-in for the game engine (headless, no drawing): graphics debug switches.
 */
package com.bralevo.ngm.uicore.stage.debug;

public class GraphicsDebug {
}
