/*
 * Stand-in for the game engine (headless, no drawing): every child fills the parent.
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class StackLayout extends Layout {

    @Override
    public void layout(ParentWidget parent) {
        for (Widget child : parent.getChildren()) {
            if (child.isManaged()) {
                child.relocate(0, 0);
                child.resize(parent.width(), parent.height());
            }
        }
    }
}
