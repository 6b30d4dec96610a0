/*
 * Stand-in for the game engine (headless, no drawing): a pane with the anchor layout.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;

public class AnchorPanel extends Pane {

    public AnchorPanel() {
        setLayout(new AnchorLayout());
    }

    public static void setAnchors(Widget child, String anchors) {
        AnchorLayout.setAnchors(child, anchors);
    }

    public static void setAnchors(Widget child, Float top, Float right, Float bottom, Float left) {
        AnchorLayout.setAnchors(child, top, right, bottom, left);
    }
}
