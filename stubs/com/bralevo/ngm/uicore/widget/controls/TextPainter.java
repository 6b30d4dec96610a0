/*
 * Stand-in for the game engine (headless, no drawing): holds the text a labeled widget shows and how
 * overflowing text is cut.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.graphic.text.TextOverflowPolicy;

public class TextPainter {

    private String text;
    private TextOverflowPolicy overflowPolicy;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextOverflowPolicy getOverflowPolicy() {
        return overflowPolicy;
    }

    public void setOverflowPolicy(TextOverflowPolicy overflowPolicy) {
        this.overflowPolicy = overflowPolicy;
    }
}
