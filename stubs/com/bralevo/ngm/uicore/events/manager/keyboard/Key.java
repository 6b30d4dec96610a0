/*
 * Stand-in for the game engine (headless, no drawing): keys.
 */
package com.bralevo.ngm.uicore.events.manager.keyboard;

public enum Key {
    F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, ENTER, ESCAPE, SPACE, BACKSPACE, OTHER
}
