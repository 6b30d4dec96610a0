/*
 * Stand-in for the game engine (headless, no drawing): the style values a rich text box lays out with.
 */
package com.bralevo.ngm.uicore.styles;

import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.styles.properties.DebugLayout;
import com.bralevo.ngm.uicore.styles.properties.Spacing;

public class ComputedStyle {

    private Spacing spacing = new Spacing(true, false, true);
    private TextFormat textFormat = new TextFormat();
    private float textScale = 1;
    private Background background;
    private final DebugLayout debugLayout = new DebugLayout();

    public Spacing spacing() {
        return spacing;
    }

    public void setSpacing(Spacing spacing) {
        this.spacing = spacing;
    }

    public TextFormat getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(TextFormat textFormat) {
        this.textFormat = textFormat;
    }

    public float textScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public DebugLayout debugLayout() {
        return debugLayout;
    }
}
