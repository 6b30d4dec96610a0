/*
 * Works out a line's size on demand from its TextFormat. The width comes from measuring the text,
 * and the height, ascent and descent come from the format's font metrics. Nothing is cached, so
 * each call reads the format again.
 */
package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.resources.TextFormat;

/**
 * A text line measured with its text format.
 */
public class UserTextLine implements TextLine {

    private final String text;
    private final TextFormat format;

    public UserTextLine(String text, TextFormat format) {
        this.text = text;
        this.format = format;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Metrics getMetrics() {
        // The font metrics are read once here, so ascent and descent reflect the format at the
        // moment getMetrics is called. The bounds, by contrast, call back into width() and
        // height() and read the format again on each call.
        final FontMetrics metrics = format.getFontMetrics();
        return new Metrics() {
            @Override
            public Bounds bounds() {
                return new Bounds() {
                    @Override
                    public float width() {
                        return UserTextLine.this.width();
                    }

                    @Override
                    public float height() {
                        return UserTextLine.this.height();
                    }
                };
            }

            @Override
            public float ascent() {
                return metrics.ascent();
            }

            @Override
            public float descent() {
                return metrics.descent();
            }
        };
    }

    @Override
    public float width() {
        return format.measureWidth(text);
    }

    @Override
    public float height() {
        return format.getFontMetrics().height();
    }

    @Override
    public void paint(G2D ctx, float x, float y) {
    }
}
