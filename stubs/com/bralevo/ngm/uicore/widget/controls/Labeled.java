/*
 * Stand-in for the game engine (headless, no drawing): a widget with a text, its format, alignment
 * and padding.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.utils.binding.properties.ObjectProperty;
import com.bralevo.utils.binding.properties.Property;

public class Labeled extends Region {

    private final Property<String> text = new ObjectProperty<>("");
    private final TextPainter textPainter = new TextPainter();
    private TextFormat textFormat = new TextFormat();
    private Pos textAlign = Pos.CENTER;
    private Insets textPadding = Insets.EMPTY;
    private boolean nowrap;

    public Labeled() {
        textPainter.setText("");
    }

    public Labeled(String text) {
        this();
        this.text.setValue(text);
        textPainter.setText(text);
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains("text")) {
            setText(cfg.getString("text"));
        }
    }

    public Property<String> textProperty() {
        return text;
    }

    public String getText() {
        return text.getValue();
    }

    public void setText(String value) {
        text.setValue(value);
        textPainter.setText(value);
        onTextDataInvalidated();
    }

    public TextPainter getTextPainter() {
        return textPainter;
    }

    protected void onTextDataInvalidated() {
        requestLayout();
    }

    public TextFormat getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(TextFormat textFormat) {
        this.textFormat = textFormat;
        onTextDataInvalidated();
    }

    public Pos getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Pos textAlign) {
        this.textAlign = textAlign;
    }

    public Insets getTextPadding() {
        return textPadding;
    }

    public void setTextPadding(Insets textPadding) {
        this.textPadding = textPadding;
    }

    public boolean isNowrap() {
        return nowrap;
    }

    public void setNowrap(boolean nowrap) {
        this.nowrap = nowrap;
    }

    /**
     * The size of one character ("m") in the text format.
     */
    protected IPoint2D charBounds() {
        TextFormat format = getTextFormat();
        return new Point2D(format.measureWidth("m"), format.getFontMetrics().height());
    }

    @Override
    protected float computePrefWidth(float height) {
        return getTextFormat().measureWidth(getText() == null ? "" : getText()) + textPadding.width();
    }

    @Override
    protected float computePrefHeight(float width) {
        return getTextFormat().getFontMetrics().height() + textPadding.height();
    }
}
