/*
 * Stand-in for the game engine (headless, no drawing): how a child grows in a box layout.
 */
package com.bralevo.ngm.uicore.common;

public enum Priority {
    ALWAYS, SOMETIMES, NEVER
}
