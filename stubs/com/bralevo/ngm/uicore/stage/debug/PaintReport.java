/*
 * Stand-in for the game engine (headless, no drawing): a panel listing paint statistics.
 */
package com.bralevo.ngm.uicore.stage.debug;

import com.bralevo.ngm.uicore.widget.parents.VBox;

public class PaintReport extends VBox {

    private int shown;

    public void show() {
        shown++;
    }
}
