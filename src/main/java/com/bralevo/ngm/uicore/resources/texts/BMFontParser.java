/*
 * Reads text-format BMFont descriptions line by line into a UserFont, plus a map from page id to
 * the texture ImageResource that glyphs draw from. Each non-empty line is split into a command
 * word and key=value pairs. The shared DataVisitor is refilled for each line, and the handler for
 * info, common, page, char or kerning reads from it; other commands are ignored. Page lines must
 * come before the char lines that reference them, because each glyph looks up its texture in
 * texMap as it is parsed.
 */
package com.bralevo.ngm.uicore.resources.texts;

import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.graphic.text.UserFont;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.utils.Visitor;
import com.bralevo.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class BMFontParser {

    /**
     * One visitor is reused for every line, and parsePairs clears it first so values from a
     * previous line never carry over.
     */
    private DataVisitor dv = new DataVisitor();

    private String[] lines;

    private Map<String, ImageResource> texMap = new HashMap<>();
    private UserFont font;

    public BMFontParser(String data) {
        lines = data.split("\n");
        font = new UserFont();
    }

    public UserFont parse() {
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            // The split limit of 2 keeps all pairs together in the second chunk, e.g. "char id=65
            // x=3" gives "char" and "id=65 x=3".
            String[] chunks = line.split(" ", 2);
            String cmd = chunks[0];
            String data = chunks[1];
            parsePairs(data, dv);
            if (cmd.equals("info")) {
                parseInfo(dv);
            } else if (cmd.equals("common")) {
                parseCommon(dv);
            } else if (cmd.equals("page")) {
                parsePage(dv);
            } else if (cmd.equals("char")) {
                UserFont.Glyph glyph = parseGlyph(dv);
                font.addGlyph(glyph);
            } else if (cmd.equals("kerning")) {
                parseKerning(dv);
            }
        }
        return font;
    }

    public UserFont getFont() {
        return font;
    }

    public Map<String, ImageResource> getTextureMap() {
        return texMap;
    }

    private void parseInfo(DataVisitor dv) {
        font.setSize(dv.getInt("size"));
        // A flag counts only when its value is exactly 1. For example, bold=1 italic=0 gives BOLD,
        // and both set to 1 gives BOLD_ITALIC.
        boolean sb = dv.getInt("bold") == 1;
        boolean si = dv.getInt("italic") == 1;

        FontStyle style = FontStyle.PLAIN;
        if (sb && si) {
            style = FontStyle.BOLD_ITALIC;
        } else if (sb) {
            style = FontStyle.BOLD;
        } else if (si) {
            style = FontStyle.ITALIC;
        }

        font.setStyle(style);
    }

    private void parseCommon(DataVisitor dv) {
        font.setLineHeight(dv.getInt("lineHeight"));
    }

    private void parsePage(DataVisitor dv) {
        String id = dv.getString("id");
        String url = dv.getString("file");
        String img = dv.getString("image");
        // A non-empty file attribute wins and creates a new ImageResource from that URL.
        // Surrounding quotes are removed, so "a.png" with quotes becomes a.png.
        if ((url != null) && !url.isEmpty()) {
            if (url.startsWith("\"")) {
                url = url.substring(1, url.length() - 1);
            }
            ImageResource image = new ImageResource(url);
            texMap.put(id, image);
        } else if (img != null) {
            if (img.startsWith("\"")) {
                img = img.substring(1, img.length() - 1);
            }

            // An unknown id falls back to a new ImageResource that uses the id itself as its URL.
            ImageResource image = Resources.image(img);
            if (image == null) {
                Logger.warn("[Bitmap font parser]\tUnknown image id " + img + " replaced to ImageResource with the same url");
                image = new ImageResource(img);
            }
            texMap.put(id, image);
        }
    }

    private UserFont.Glyph parseGlyph(DataVisitor dv) {
        UserFont.Glyph glyph = new UserFont.Glyph(dv.getInt("id"));
        glyph.setAdvance(dv.getInt("xadvance"));
        glyph.setOffset(dv.getInt("xoffset"), dv.getInt("yoffset"));
        glyph.setPos(dv.getInt("x"), dv.getInt("y"));
        glyph.setSize(dv.getInt("width"), dv.getInt("height"));

        ImageResource img = texMap.get(dv.getString("page"));
        // A glyph whose page has no entry in texMap is still added, just without a source.
        if (img != null) {
            glyph.setSource(img);
        }

        return glyph;
    }

    private void parseKerning(DataVisitor dv) {
        int charA = dv.getInt("first");
        int charB = dv.getInt("second");
        int ofs = dv.getInt("amount");
        UserFont.Glyph glyph = font.getGlyph(charA);
        // Kerning is attached only when the returned glyph's code equals charA.
        if (glyph.getCharCode() == charA) {
            glyph.setKerning(charB, ofs);
        }
    }

    private void parsePairs(String str, DataVisitor visitor) {
        visitor.reset();
        // Tokens are split on single spaces and then on =. A token without = is stored with an
        // empty value, and for a=b=c only a and b are kept.
        String[] rawPairs = str.split(" ");
        for (String s : rawPairs) {
            String[] kv = s.split("=");
            if (kv.length == 1) {
                visitor.visit(new String[]{kv[0].trim(), ""});
            } else {
                kv[0] = kv[0].trim();
                kv[1] = kv[1].trim();
                visitor.visit(kv);
            }
        }
    }

    private static class DataVisitor implements Visitor<String[]> {

        Map<String, String> vals = new HashMap<>();

        public void reset() {
            vals.clear();
        }

        @Override
        public Visitor.Result visit(String[] item) {
            vals.put(item[0].trim(), item[1].trim());
            return Visitor.Result.CONTINUE;
        }

        public String getString(String key) {
            // Missing keys read as an empty string here and as 0 from getInt, so absent attributes
            // never yield null.
            return vals.containsKey(key) ? vals.get(key) : "";
        }

        public int getInt(String key) {
            return vals.containsKey(key) ? Integer.parseInt(vals.get(key)) : 0;
        }
    }

}
