/*
 * Stand-in for the game engine (headless, no drawing): a panel with facts about the device or the game.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.widget.parents.VBox;

public class EnvironmentInfo extends VBox {

    public enum Environment {
        DEVICE, GAME
    }

    private Environment shown;

    public void show(Environment environment) {
        shown = environment;
    }

    public Environment getShown() {
        return shown;
    }
}
