/*
 * Stand-in for the game engine (headless, no drawing): what made an interaction.
 */
package com.bralevo.ngm.uicore.events.interaction;

public enum Pointer {
    TOUCH, MOUSE, CUSTOM
}
