/*
 * Stand-in for the game engine (headless, no drawing): children one after another
 * left to right, spacing apart.
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class HBoxLayout extends Layout {

    private boolean fill;

    public void setFillHeight(boolean fill) {
        this.fill = fill;
    }

    public boolean isFillHeight() {
        return fill;
    }

    public static void setHgrow(Widget child, Priority priority) {
        child.setProperty("layout-grow", priority);
    }

    @Override
    public void layout(ParentWidget parent) {
        float pos = 0;
        for (Widget child : parent.getChildren()) {
            if (!child.isManaged()) {
                continue;
            }
            float w = child.prefWidth(-1);
            float h = child.prefHeight(-1);
            child.resize(w, fill ? parent.height() : h);
            child.relocate(pos, 0);
            pos += w + getSpacing();
        }
    }
}
