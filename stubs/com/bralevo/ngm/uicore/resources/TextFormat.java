/*
 * Stand-in for the game engine (headless, no drawing): font family, size, style and colour of a
 * text. It measures with the font the font provider has for it; without one, each character is
 * 0.6 of the size wide and a line 1.2 of the size high.
 */
package com.bralevo.ngm.uicore.resources;

import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.graphic.text.Font;
import com.bralevo.ngm.uicore.graphic.text.FontMetrics;
import com.bralevo.ngm.uicore.graphic.text.FontProvider;
import com.bralevo.ngm.uicore.graphic.text.TextLine;
import com.bralevo.ngm.uicore.graphic.text.UserTextLine;

public class TextFormat {

    private static FontProvider fontProvider;

    private String font;
    private float size = 12;
    private int color = 0xff000000;
    private FontStyle style = FontStyle.PLAIN;
    private boolean antialiased = true;

    public TextFormat() {
    }

    public TextFormat(String font) {
        this.font = font;
    }

    public static void setFontProvider(FontProvider provider) {
        fontProvider = provider;
    }

    public static FontProvider getFontProvider() {
        return fontProvider;
    }

    public String getFont() {
        return font;
    }

    public float getSize() {
        return size;
    }

    public TextFormat setSize(float size) {
        this.size = size;
        return this;
    }

    public int getColor() {
        return color;
    }

    public TextFormat setColor(int color) {
        this.color = color;
        return this;
    }

    public FontStyle getStyle() {
        return style;
    }

    public TextFormat setStyle(FontStyle style) {
        this.style = style;
        return this;
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    private Font font() {
        return fontProvider == null || font == null ? null : fontProvider.getFont(font, style, size);
    }

    public float measureWidth(String text) {
        Font f = font();
        return f != null ? f.measureText(text, antialiased) : text.length() * size * 0.6f;
    }

    public FontMetrics getFontMetrics() {
        Font f = font();
        if (f != null) {
            return f.getMetrics();
        }
        return new FontMetrics() {
            @Override
            public float height() {
                return size * 1.2f;
            }

            @Override
            public float ascent() {
                return size;
            }

            @Override
            public float descent() {
                return size * 0.2f;
            }

            @Override
            public float leading() {
                return 0;
            }

            @Override
            public float emWidth() {
                return size * 0.6f;
            }

            @Override
            public float scWidth() {
                return size * 0.6f;
            }

            @Override
            public float adjustWidth(FontStyle style, float width) {
                return width;
            }
        };
    }

    public TextLine createTextLine(String text) {
        return fontProvider != null ? fontProvider.createTextLine(this, text) : new UserTextLine(text, this);
    }
}
