/*
 * Stand-in for the game engine (headless, no drawing): a parent widget with background, border and
 * padding (kept by Widget).
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class Region extends ParentWidget {

    public interface CFG extends Widget.CFG {
        String BACKGROUND = "background";
        String PADDING = "padding";
    }
}
