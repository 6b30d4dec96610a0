/*
 * Stand-in for the game engine (headless, no drawing): children one after another
 * top to bottom, spacing apart.
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class VBoxLayout extends Layout {

    private boolean fill;

    public void setFillWidth(boolean fill) {
        this.fill = fill;
    }

    public boolean isFillWidth() {
        return fill;
    }

    public static void setVgrow(Widget child, Priority priority) {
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
            child.resize(fill ? parent.width() : w, h);
            child.relocate(0, pos);
            pos += h + getSpacing();
        }
    }
}
