/*
 * Stand-in for the game engine (headless, no drawing): the widgets of a scene, reached through accessor
 * methods marked with @JMM ids.
 */
package com.bralevo.ngm.uicore.stage.views;

public interface View {
}
