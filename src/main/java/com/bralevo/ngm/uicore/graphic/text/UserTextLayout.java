/*
 * Lays out text as a single line in a UserFont and measures or draws it through that font,
 * applying a scale factor to both the bounds and the drawing.
 */
package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.common.HPos;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.resources.TextFormat;

public class UserTextLayout implements TextLayout {

    /**
     * Stays 1 everywhere in this class, so it leaves sizes and scales unchanged.
     */
    private float scl = 1;
    private UserFont font;
    private String text;
    private TextFormat format;

    public UserTextLayout(UserFont f, TextFormat format, String text, float wrapWidth) {
        font = f;
        this.text = text;
        this.format = format;
        scl = 1;
    }

    @Override
    public int linesCount() {
        return 1;
    }

    @Override
    public float lineHeight() {
        return font.getLineHeight();
    }

    @Override
    public IPoint2D getBounds(IPoint2D target) {
        IPoint2D t;
        if (target == null) {
            t = new Point2D();
        } else {
            t = target;
        }
        if (font.getVersion() == 1) {
            t.set(font.measureText(text, format.isAntialiased()) * scl, font.getSize() * scl);
        } else {
            FontMetrics metrics = font.getMetrics();
            t.set(font.measureText(text, format.isAntialiased()) * scl, metrics.height() * scl);
        }
        return t;
    }

    @Override
    public TextLine[] getLines() {
        // Builds a new line object from the whole text on each call.
        return new TextLine[]{new UserTextLine(text, format)};
    }

    @Override
    public void drawText(G2D ctx, float ox, float oy, HPos align, float sx, float sy) {
        font.renderLine(ctx, text, ox, oy, sx * scl, sy * scl);
    }
}
