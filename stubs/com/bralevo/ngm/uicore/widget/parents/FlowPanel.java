/*
 * Stand-in for the game engine (headless, no drawing): a pane that flows its children in rows, gaps
 * apart.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.ngm.uicore.common.Pos;

public class FlowPanel extends Pane {

    private float hgap;
    private float vgap;
    private Pos alignment = Pos.TOP_LEFT;

    public void setHgap(float hgap) {
        this.hgap = hgap;
    }

    public float getHgap() {
        return hgap;
    }

    public void setVgap(float vgap) {
        this.vgap = vgap;
    }

    public float getVgap() {
        return vgap;
    }

    public void setAlignment(Pos alignment) {
        this.alignment = alignment;
    }

    public Pos getAlignment() {
        return alignment;
    }
}
