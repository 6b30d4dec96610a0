package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.graphic.G2D;

/**
 * One line of text in a text format.
 */
public interface TextLine {

    /**
     * The box a line's glyphs cover.
     */
    interface Bounds {

        float width();

        float height();
    }

    interface Metrics {

        Bounds bounds();

        float ascent();

        float descent();
    }

    String getText();

    Metrics getMetrics();

    float width();

    float height();

    void paint(G2D ctx, float x, float y);
}
