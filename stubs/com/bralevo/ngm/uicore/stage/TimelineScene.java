/*
 * Stand-in for the game engine (headless, no drawing): an overlay scene for the timeline of paints.
 */
package com.bralevo.ngm.uicore.stage;

public class TimelineScene extends Scene {
}
