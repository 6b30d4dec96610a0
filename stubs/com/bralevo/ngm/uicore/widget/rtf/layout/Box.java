/*
 * Stand-in for the game engine (headless, no drawing): a box of the rich text layout for one node.
 */
package com.bralevo.ngm.uicore.widget.rtf.layout;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.styles.ComputedStyle;
import com.bralevo.ngm.uicore.widget.rtf.nodes.RTFNode;
import com.bralevo.utils.log.Logger;

public abstract class Box {

    protected static boolean DEBUG_LAYOUT = false;
    protected static boolean DEBUG_PAINT = false;

    private final RTFNode node;
    private float x;
    private float y;
    private float width;
    private float height;

    protected Box(RTFNode node) {
        this.node = node;
    }

    public RTFNode getNode() {
        return node;
    }

    public ComputedStyle getStyle() {
        return node.getStyle();
    }

    protected void computeStyle(float bx, float by, float w, float h) {
        x = bx;
        y = by;
        width = w;
        height = h;
    }

    protected abstract void layoutInline(InlineContext ictx, float bx, float by, float w, float h);

    public void layout(InlineContext ictx, float bx, float by, float w, float h) {
        layoutInline(ictx, bx, by, w, h);
    }

    public boolean hitTest(float px, float py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public float getHeight() {
        return height;
    }

    public float getBoxHeight() {
        return height;
    }

    public abstract void paint(G2D ctx, float ox, float oy);

    public String blkName() {
        return getClass().getSimpleName();
    }

    public void dbg(String tag, String message) {
        Logger.debug("[" + tag + "] " + message);
    }

    protected String toStringNode() {
        return String.valueOf(node);
    }
}
