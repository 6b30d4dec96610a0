package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.resources.TextFormat;

/**
 * Gives fonts by family, style and size, and makes text lines and layouts in them.
 */
public interface FontProvider {

    Font getFont(String family, FontStyle style, float size);

    TextLine createTextLine(TextFormat format, String text);

    TextLayout createLayout(TextFormat format, String text, float wrapWidth);

    void registerFont(String family, JMObject<JMNode> configObject);
}
