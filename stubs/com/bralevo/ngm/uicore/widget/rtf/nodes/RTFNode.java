/*
 * Stand-in for the game engine (headless, no drawing): a node of a rich text document.
 */
package com.bralevo.ngm.uicore.widget.rtf.nodes;

import com.bralevo.ngm.uicore.styles.ComputedStyle;

public class RTFNode {

    private ComputedStyle style = new ComputedStyle();

    public ComputedStyle getStyle() {
        return style;
    }

    public void setStyle(ComputedStyle style) {
        this.style = style;
    }
}
