/*
 * Stand-in for the game engine (headless, no drawing): a debug overlay widget that can be switched on.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.widget.Widget;

public class Zoomer extends Widget {

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void activate(boolean value) {
        active = value;
    }
}
