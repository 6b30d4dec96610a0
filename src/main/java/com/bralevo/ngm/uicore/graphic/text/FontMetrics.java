package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.common.FontStyle;

/**
 * Vertical metrics of a font and the widths of its em and space.
 */
public interface FontMetrics {

    float height();

    float ascent();

    float descent();

    float leading();

    float emWidth();

    float scWidth();

    /**
     * The width adjusted for a style the font draws itself (e.g. a synthetic bold).
     */
    float adjustWidth(FontStyle style, float width);
}
