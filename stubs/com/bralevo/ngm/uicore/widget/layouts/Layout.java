/*
 * Stand-in for the game engine (headless, no drawing): places the children of a parent. The base
 * layout gives each managed child its preferred size where it has none.
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class Layout {

    private float spacing;

    public void setup(JMObject<JMNode> cfg, ParentWidget owner) {
        if (cfg.contains("spacing")) {
            setSpacing((float) cfg.getDouble("spacing"));
        }
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void layout(ParentWidget parent) {
        for (Widget child : parent.getChildren()) {
            if (child.isManaged()) {
                float w = child.width() > 0 ? child.width() : child.prefWidth(-1);
                float h = child.height() > 0 ? child.height() : child.prefHeight(-1);
                child.resize(Math.max(0, w), Math.max(0, h));
            }
        }
    }

    public static void setMargin(Widget child, Insets margin) {
        child.setProperty("layout-margin", margin);
    }
}
