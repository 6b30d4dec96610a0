/*
 * Stand-in for the game engine (headless, no drawing): a key pressed or released.
 */
package com.bralevo.ngm.uicore.events.keyboard;

import com.bralevo.ngm.uicore.events.manager.keyboard.Key;

public class KeyEvent {

    public enum Action {
        PRESS, RELEASE;

        public boolean isPress() {
            return this == PRESS;
        }
    }

    private final Key key;
    private final Action action;

    public KeyEvent(Key key, Action action) {
        this.key = key;
        this.action = action;
    }

    public Key getKey() {
        return key;
    }

    public Action getAction() {
        return action;
    }
}
