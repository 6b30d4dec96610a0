package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.common.FontStyle;

/**
 * A font face of one style and size.
 */
public interface Font {

    String getName();

    FontMetrics getMetrics();

    float measureText(String text, boolean antialiased);

    FontStyle getStyle();

    float getSize();

    /**
     * The face at another size, or null when the font can't make one.
     */
    Font derive(float size);
}
