/*
 * Stand-in for the game engine (headless, no drawing): sizes debug panels to the stage.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.widget.Widget;

public class Resizer {

    public void apply(Widget widget) {
        widget.setMaxSize(Stage.width(), Stage.height());
    }
}
