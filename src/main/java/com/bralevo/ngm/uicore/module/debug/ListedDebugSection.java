/*
 * Lays out buttons as a vertical stack with 8 spacing inside a debug scroll panel, which is
 * created once in the constructor and returned as the main content.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.module.debug.ui.DebugScrollPanel;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.parents.VBox;

/**
 * Debug section listing its buttons vertically inside a scroll panel
 */
public abstract class ListedDebugSection extends DebugSection {

    private VBox listPanel;
    private DebugScrollPanel scrollContainer;

    public ListedDebugSection() {
        listPanel = new VBox();
        listPanel.setSpacing(8);
        scrollContainer = new DebugScrollPanel(listPanel);
    }

    @Override
    public Widget getMainContent() {
        return scrollContainer;
    }

    @Override
    protected Button addButtonInternal(Button btn) {
        // Buttons are appended, so they appear top to bottom in the order they are added.
        listPanel.addChildren(btn);
        return btn;
    }

    protected VBox getContainer() {
        return listPanel;
    }
}
