/*
 * Stand-in for the game engine (headless, no drawing): a pane with the h-box layout.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.layouts.HBoxLayout;
import com.bralevo.ngm.uicore.widget.layouts.Layout;

public class HBox extends Pane {

    private final HBoxLayout boxLayout = new HBoxLayout();
    private Pos alignment = Pos.TOP_LEFT;

    public HBox() {
        setLayout(boxLayout);
    }

    public HBox(Pos alignment) {
        this();
        setAlignment(alignment);
    }

    public void setSpacing(float spacing) {
        boxLayout.setSpacing(spacing);
    }

    public void setFillHeight(boolean fill) {
        boxLayout.setFillHeight(fill);
    }

    public void setAlignment(Pos alignment) {
        this.alignment = alignment;
    }

    public Pos getAlignment() {
        return alignment;
    }

    public static void setHgrow(Widget child, Priority priority) {
        HBoxLayout.setHgrow(child, priority);
    }

    public static void setMargin(Widget child, Insets margin) {
        Layout.setMargin(child, margin);
    }
}
