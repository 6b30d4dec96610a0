package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.common.HPos;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.graphic.G2D;

/**
 * A text laid out in lines.
 */
public interface TextLayout {

    int linesCount();

    float lineHeight();

    /**
     * Width and height of the text, written into the target (a new point when null).
     */
    IPoint2D getBounds(IPoint2D target);

    TextLine[] getLines();

    void drawText(G2D ctx, float ox, float oy, HPos align, float sx, float sy);
}
