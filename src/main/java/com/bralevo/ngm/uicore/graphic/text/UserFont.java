/*
 * A bitmap font built from glyph records, each cutting a region out of a page image and carrying
 * an advance, an offset and kerning against the next character. Text is measured and drawn by
 * walking its characters, looking up each glyph with a fallback to the space glyph, and moving a
 * pen by advance plus kerning. The version value chooses between two rules: version 1 applies a
 * glyph's x offset to its draw position only, while later versions add it to the pen for every
 * glyph after the first. Glyphs come either from setup with a config object or from FNTLoader
 * through the setters and addGlyph.
 */
package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.utils.Configurable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import playn.core.Image;

public class UserFont implements Font, Configurable<JMObject<JMNode>> {

    /**
     * Built on the first getMetrics call and then kept, so glyphs or a line height changed
     * afterwards are not reflected in it.
     */
    private FontMetrics metrics;
    private FontStyle style = FontStyle.PLAIN;
    private int size = 12;
    private int lineHeight = 0;
    /**
     * Stored and returned only; no measuring or drawing code here reads it.
     */
    private int baseline = -1;
    /**
     * 1 selects the older measuring and drawing rules. FNTLoader sets it from the ver key.
     */
    private int version = 1;
    /**
     * Keyed by code point, holding one glyph per code.
     */
    private Map<Integer, Glyph> glyphMap = new HashMap<>();

    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.contains("style"))
            setStyle(FontStyle.parse(cfg.getString("style")));
        if (cfg.contains("size"))
            setSize(cfg.getInt("size"));
        if (cfg.contains("lineHeight"))
            setLineHeight(cfg.getInt("lineHeight"));
        // Each field name under glyphs is the decimal char code, for example "65" for A. A
        // non-numeric name makes Integer.valueOf throw, and the entry named missing is skipped.
        if (cfg.contains("glyphs")) {
            JMObject<JMNode> cfgGlyphs = (JMObject<JMNode>) cfg.get("glyphs");
            for (String c : cfgGlyphs.fields()) {
                if (!c.equals("missing")) {
                    Glyph g = new Glyph(Integer.valueOf(c));
                    g.setup((JMObject<JMNode>) cfgGlyphs.get(c));
                    addGlyph(g);
                }
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public FontMetrics getMetrics() {
        if (metrics == null) {
            float line = getLineHeight();
            float minY = 0;
            float maxY = line;
            for (Glyph g : getGlyphs()) {
                float oy = g.getOffset().y();
                float sy = g.getSize().y();
                minY = Math.min(oy, minY);
                maxY = Math.max(maxY, oy + sy);
            }
            // Above version 1, the height spans from the highest glyph top, which is never above
            // 0, to the lowest glyph bottom, which is never below the line height. With line
            // height 20 and a glyph at y offset -3 with height 25, minY is -3, maxY is 22 and the
            // height is 25. Version 1 uses the line height alone.
            final float height = getVersion() > 1 ? maxY - minY : line;

            metrics = new FontMetrics() {
                @Override
                public float height() {
                    return height;
                }

                @Override
                public float ascent() {
                    return getLineHeight();
                }

                @Override
                public float descent() {
                    return 0;
                }

                @Override
                public float leading() {
                    return 0;
                }

                @Override
                public float emWidth() {
                    // Measured again on each call through the version-specific rules of
                    // measureText.
                    return measureText("m");
                }

                @Override
                public float scWidth() {
                    return measureText(" ");
                }

                @Override
                public float adjustWidth(FontStyle style, float width) {
                    return width;
                }
            };
        }
        return metrics;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private Collection<Glyph> getGlyphs() {
        return glyphMap.values();
    }

    public float measureTextWidth(String text) {
        return measureText(text);
    }

    public float measureText(String text) {
        return measureText(text, true);
    }

    @Override
    public float measureText(String text, boolean antialiased) {
        float w;
        if (getVersion() == 1) {
            w = measureTextOld(text, antialiased);
        } else {
            int len = text.length();
            w = 0;
            Glyph g = null;
            for (int i = 0; i < len; i++) {
                int cc = text.codePointAt(i);
                g = getGlyph(cc);
                // Null only when neither the character nor the space has a glyph; such a character
                // adds nothing to the width.
                if (g != null) {
                    // For the last character, kerning is looked up against code 0, which gives 0
                    // unless a pair for code 0 was stored.
                    float kerning = g.getKerning((i == len - 1) ? 0 : text.codePointAt(i + 1));
                    w += (i > 0 ? g.getOffset().x() : 0) + g.getAdvance() + kerning;
                }
            }
        }
        return w;
    }

    public float measureTextOld(String text, boolean antialiased) {
        int len = text.length();
        float w = 0;
        for (int i = 0; i < len; i++) {
            int cc = text.codePointAt(i);
            Glyph g = getGlyph(cc);
            if (g != null) {
                float kerning = g.getKerning((i == len - 1) ? 0 : text.codePointAt(i + 1));
                w += g.getAdvance() + kerning;
            }
        }
        return w;
    }

    @Override
    public FontStyle getStyle() {
        return style;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public Font derive(float size) {
        return null;
    }

    public void setStyle(FontStyle style) {
        this.style = style;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void addGlyph(Glyph glyph) {
        glyphMap.put(glyph.getCharCode(), glyph);
    }

    /**
     * A code without a glyph falls back to the space glyph, so an unknown character measures and
     * draws like a space. The recursion stops at ' ', which returns null when there is no space
     * glyph either.
     */
    public Glyph getGlyph(int charCode) {
        Glyph g = glyphMap.get(charCode);
        if (g == null && charCode != ' ')
            g = getGlyph(' ');
        return g;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public int getBaseline() {
        return baseline;
    }

    /**
     * Uses the same version rules as measureText, with versions below 2 going to renderLineOld.
     * The scale is set between save and restore so that it does not outlast the call.
     */
    public void renderLine(G2D g2d, String text, float ox, float oy, float sx, float sy) {
        if (getVersion() < 2) {
            renderLineOld(g2d, text, ox, oy, sx, sy);
        } else {
            int len = text.length();
            float x = ox, y = oy;
            g2d.save();
            g2d.getTransform().setScale(sx, sy);

            for (int i = 0; i < len; i++) {
                int cc = text.codePointAt(i);
                Glyph g = getGlyph(cc);
                if (g != null) {
                    IPoint2D ofs = g.getOffset();
                    IPoint2D gSize = g.getSize();
                    if (i > 0) {
                        x += ofs.x();
                    }
                    // A glyph with zero width still moves the pen but draws nothing, since there
                    // is no region to cut.
                    if (gSize.x() > 0) {
                        g2d.drawImage(g.getImage(), x, ofs.y() + y);
                    }
                    float kerning = g.getKerning((i == len - 1) ? 0 : text.codePointAt(i + 1));
                    x += g.getAdvance() + kerning;
                }
            }
            g2d.restore();
        }
    }

    /**
     * The x offset shifts only where this glyph is drawn; the pen moves by advance plus kerning
     * alone.
     */
    public void renderLineOld(G2D g2d, String text, float ox, float oy, float sx, float sy) {
        int len = text.length();
        float x = ox, y = oy;
        g2d.save();
        g2d.getTransform().setScale(sx, sy);

        for (int i = 0; i < len; i++) {
            int cc = text.codePointAt(i);
            Glyph g = getGlyph(cc);
            if (g != null) {
                IPoint2D ofs = g.getOffset();

                if (g.getSize().x() > 0) {
                    g2d.drawImage(g.getImage(), ofs.x() + x, ofs.y() + y);
                }
                float kerning = g.getKerning((i == len - 1) ? 0 : text.codePointAt(i + 1));
                x += g.getAdvance() + kerning;
            }
        }
        g2d.restore();
    }

    /**
     * One character's region in a page image (pos and size), its drawing offset, its advance and a
     * kerning table keyed by the next character's code.
     */
    public static class Glyph {

        private Map<Integer, Float> kerning;
        private ImageResource source;
        private Image.Region subimage;
        /**
         * The getters hand out these point objects themselves, and the setters write into them
         * rather than replacing them.
         */
        private IPoint2D pos = new Point2D(), size = new Point2D(), offset = new Point2D();
        private float advance = 0;
        private int charCode;

        public Glyph(int charCode) {
            this.charCode = charCode;
        }

        /**
         * The image key names a resource looked up through Resources, and the source is set only
         * when that lookup returns one. pos, size and ofs fill the existing points, and adx is
         * read as an int.
         */
        public void setup(JMObject<JMNode> cfg) {
            if (cfg.contains("image")) {
                String imgId = cfg.getString("image", null);
                ImageResource img = Resources.image(imgId);
                if (img != null) {
                    setSource(img);
                }
            }
            if (cfg.contains("pos"))
                JMM.point2D(cfg.get("pos"), pos);
            if (cfg.contains("size"))
                JMM.point2D(cfg.get("size"), size);
            if (cfg.contains("ofs"))
                JMM.point2D(cfg.get("ofs"), offset);
            if (cfg.contains("adx"))
                setAdvance(cfg.getInt("adx"));
        }

        public void setSource(ImageResource source) {
            this.source = source;
        }

        public int getCharCode() {
            return charCode;
        }

        public IPoint2D getPos() {
            return pos;
        }

        public void setPos(float x, float y) {
            this.pos.set(x, y);
        }

        public IPoint2D getSize() {
            return size;
        }

        public void setSize(float x, float y) {
            this.size.set(x, y);
        }

        public IPoint2D getOffset() {
            return offset;
        }

        public void setOffset(float x, float y) {
            this.offset.set(x, y);
        }

        public float getAdvance() {
            return advance;
        }

        public void setAdvance(float advance) {
            this.advance = advance;
        }

        /**
         * The table is created with the first pair. Setting the same next character again replaces
         * its amount.
         */
        public void setKerning(int nextChar, float offset) {
            if (kerning == null) {
                kerning = new HashMap<>();
            }
            kerning.put(nextChar, offset);
        }

        public float getKerning(int nextChar) {
            float f = 0;
            if (kerning != null) {
                Float val = kerning.get(nextChar);
                if (val != null) {
                    f = val.floatValue();
                }
            }
            return f;
        }

        /**
         * The region is cut from the source image on the first call and then cached, so later
         * changes to pos, size or source do not alter it. A source must be set before the first
         * call.
         */
        public Image getImage() {
            if (subimage == null) {
                Image img = source.image();
                IPoint2D p = getPos(), s = getSize();
                subimage = img.subImage(p.x(), p.y(), s.x(), s.y());
            }
            return subimage;
        }
    }
}
