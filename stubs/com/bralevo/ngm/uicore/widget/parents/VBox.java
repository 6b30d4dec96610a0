/*
 * Stand-in for the game engine (headless, no drawing): a pane with the v-box layout.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.layouts.Layout;

public class VBox extends Pane {

    private final VBoxLayout boxLayout = new VBoxLayout();
    private Pos alignment = Pos.TOP_LEFT;

    public VBox() {
        setLayout(boxLayout);
    }

    public VBox(Pos alignment) {
        this();
        setAlignment(alignment);
    }

    public void setSpacing(float spacing) {
        boxLayout.setSpacing(spacing);
    }

    public void setFillWidth(boolean fill) {
        boxLayout.setFillWidth(fill);
    }

    public void setAlignment(Pos alignment) {
        this.alignment = alignment;
    }

    public Pos getAlignment() {
        return alignment;
    }

    public static void setVgrow(Widget child, Priority priority) {
        VBoxLayout.setVgrow(child, priority);
    }

    public static void setMargin(Widget child, Insets margin) {
        Layout.setMargin(child, margin);
    }
}
