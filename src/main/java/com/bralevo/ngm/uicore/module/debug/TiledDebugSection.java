/*
 * Debug section that lays its buttons out as tiles inside a DebugScrollPanel, top-centered with 20
 * px padding and 10 px gaps. The scroll panel, not the tile panel, is the content it displays.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.module.debug.ui.DebugScrollPanel;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.parents.TilePanel;

public class TiledDebugSection extends DebugSection {

    private TilePanel tilePanel = new TilePanel();
    private DebugScrollPanel scrollContainer;

    public TiledDebugSection() {
        this("");
    }

    public TiledDebugSection(String title) {
        super(title);
        tilePanel.setPadding(new Insets(20));
        tilePanel.setAlignment(Pos.TOP_CENTER);
        tilePanel.setHgap(10);
        tilePanel.setVgap(10);
        scrollContainer = new DebugScrollPanel(tilePanel);
    }

    @Override
    public Widget getMainContent() {
        return scrollContainer;
    }

    @Override
    protected Button addButtonInternal(Button btn) {
        // Buttons are simply appended, so tiles appear in the order they were added.
        tilePanel.addChildren(btn);
        return btn;
    }

}
