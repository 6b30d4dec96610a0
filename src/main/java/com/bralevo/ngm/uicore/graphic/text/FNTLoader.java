/*
 * Reads a text font description line by line into a UserFont: each line's leading keyword chooses
 * a section parser, which walks that line's key=value pairs and writes size, style, version, page
 * images, glyphs or kerning into the font. configure must run first, because it sets the font and
 * a fresh page map that parse and the section parsers share. Order in the text matters: page lines
 * must come before the char lines that name them, and kerning lines must come after the glyphs
 * they modify.
 */
package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.utils.parsing.ParserHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds the state of one load. Calling configure again replaces both the font and the
 * page map, so getTextureMap reflects only the latest load.
 */
public class FNTLoader {

    private static final char[] CMD_SEPARATOR = new char[]{' ', '\n', '\t', '\r'};
    private static final char[] PAIR_SEPARATOR = new char[]{'=', '\n', '\t', '\r'};

    private UserFont font;
    /**
     * Page images keyed by the page id string exactly as written in the text. parsePage fills it
     * and parseGlyph reads it.
     */
    private Map<String, ImageResource> texMap;

    /**
     * Returns the same font object it was given, now filled in. The page map is replaced before
     * parsing so that pages from an earlier load are never reused.
     */
    public UserFont configure(UserFont font, String config) {
        this.font = font;
        this.texMap = new HashMap<>();
        parse(config);
        return this.font;
    }

    public UserFont configure(String config) {
        return configure(new UserFont(), config);
    }

    /**
     * Null until configure has been called.
     */
    public Map<String, ImageResource> getTextureMap() {
        return texMap;
    }

    public void parse(String config) {
        ParserHelper parser = new ParserHelper(config);
        UserFont.Glyph glyph;
        int eol;
        do {
            // Reset on every line because each section parser leaves PAIR_SEPARATOR installed.
            parser.setSeparators(CMD_SEPARATOR);
            parser.skipSeparator();
            // Absolute end of the current line, recorded before any section parser moves the
            // position.
            eol = parser.getPos() + parser.distToEOL();

            if (parser.checkSnippet("info", false, -1, CMD_SEPARATOR)) {
                parser.skipToNextToken();
                parseInfo(parser);
            } else if (parser.checkSnippet("common", false, -1, CMD_SEPARATOR)) {
                parser.skipToNextToken();
                parseCommon(parser);
            } else if (parser.checkSnippet("page", false, -1, CMD_SEPARATOR)) {
                parser.skipToNextToken();
                parsePage(parser);
            } else if (parser.checkSnippet("chars", false, -1, CMD_SEPARATOR)) {
                // the glyph count line carries nothing needed; go straight to the next line
                continue;
            } else if (parser.checkSnippet("char", false, -1, CMD_SEPARATOR)) {
                parser.skipToNextToken();
                glyph = parseGlyph(parser);
                // addGlyph keys by char code, so a later char line with the same id replaces the
                // earlier glyph.
                font.addGlyph(glyph);
            } else if (parser.checkSnippet("kerning", false, -1, CMD_SEPARATOR)) {
                parser.skipToNextToken();
                parseKerning(parser);
            }
            // Jumps to the recorded line end however much the section parser consumed, so nextLine
            // starts from a known place. At the very end of the text the position is left where it
            // is.
            if (eol != parser.getLength()) {
                parser.setPos(eol);
            }
        } while (parser.nextLine());
    }

    /**
     * Reads size, bold, italic and ver. ver decides whether UserFont uses its version 1 measuring
     * and drawing rules or the later ones. Any other key is passed over by skipping two tokens.
     */
    private void parseInfo(ParserHelper helper) {
        boolean sb, si;
        sb = si = false;
        helper.setSeparators(PAIR_SEPARATOR);
        int distToEOL = helper.getPos() + helper.distToEOL();
        do {
            if (helper.checkSnippet("size", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                font.setSize(helper.nextInt());
            } else if (helper.checkSnippet("bold", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                // Only the value 1 sets the flag; 0 or any other number clears it.
                if (helper.nextInt() == 1) sb = true;
                else sb = false;
            } else if (helper.checkSnippet("italic", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                if (helper.nextInt() == 1) si = true;
                else si = false;
            } else if (helper.checkSnippet("ver", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                font.setVersion(helper.nextInt());
            } else {
                helper.skipToNextToken();
                helper.skipToNextToken();
            }
        } while (helper.getPos() < distToEOL);
        // The style is built once from both flags after the whole line is read, so a missing bold
        // or italic key counts as false.
        font.setStyle(FontStyle.valueOf(sb, si));
    }

    /**
     * Keeps only lineHeight and base and passes over every other key.
     */
    private void parseCommon(ParserHelper helper) {
        helper.setSeparators(PAIR_SEPARATOR);
        int distToEOL = helper.getPos() + helper.distToEOL();
        do {
            if (helper.checkSnippet("lineHeight", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                font.setLineHeight(helper.nextInt());
            } else if (helper.checkSnippet("base", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                font.setBaseline(helper.nextInt());
            } else {
                helper.skipToNextToken();
                helper.skipToNextToken();
            }
        } while (helper.getPos() < distToEOL);
    }

    /**
     * Registers one page image under its id. A non-empty file value wins over image: file creates
     * a new ImageResource from the path, while image looks one up through Resources. With neither
     * value, nothing is registered.
     */
    private void parsePage(ParserHelper helper) {
        helper.setSeparators(PAIR_SEPARATOR);
        String id = null;
        String url = null;
        String img = null;
        int distToEOL = helper.getPos() + helper.distToEOL();
        do {
            if (helper.checkSnippet("id", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                id = helper.nextString();
            } else if (helper.checkSnippet("file", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                url = helper.nextString();
            } else if (helper.checkSnippet("image", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                img = helper.nextString();
            } else {
                helper.skipToNextToken();
                helper.skipToNextToken();
            }
        } while (helper.getPos() < distToEOL);
        if (url != null && !url.isEmpty()) {
            // Quotes are removed by dropping the first and last characters, so "font_0.png" in
            // quotes becomes font_0.png.
            if (url.startsWith("\"")) url = url.substring(1, url.length() - 1);
            ImageResource image = new ImageResource(url);
            texMap.put(id, image);
        } else if (img != null) {
            if (img.startsWith("\"")) img = img.substring(1, img.length() - 1);
            texMap.put(id, Resources.image(img));
        }
    }

    private UserFont.Glyph parseGlyph(ParserHelper helper) {
        helper.setSeparators(PAIR_SEPARATOR);
        // Keys absent from the line leave these values at 0 and page at null.
        int glyphId = 0, xadvance = 0, xoffset = 0, yoffset = 0, x = 0, y = 0, width = 0, height = 0;
        String page = null;
        int distToEOL = helper.getPos() + helper.distToEOL();
        do {
            if (helper.checkSnippet("id", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                glyphId = helper.nextInt();
            } else if (helper.checkSnippet("xadvance", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                xadvance = helper.nextInt();
            } else if (helper.checkSnippet("xoffset", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                xoffset = helper.nextInt();
            } else if (helper.checkSnippet("yoffset", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                yoffset = helper.nextInt();
            } else if (helper.checkSnippet("x", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                x = helper.nextInt();
            } else if (helper.checkSnippet("y", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                y = helper.nextInt();
            } else if (helper.checkSnippet("width", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                width = helper.nextInt();
            } else if (helper.checkSnippet("height", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                height = helper.nextInt();
            } else if (helper.checkSnippet("page", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                page = helper.nextString();
            } else {
                helper.skipToNextToken();
                helper.skipToNextToken();
            }
        } while (helper.getPos() < distToEOL);
        UserFont.Glyph glyph = new UserFont.Glyph(glyphId);
        glyph.setAdvance(xadvance);
        glyph.setOffset(xoffset, yoffset);
        glyph.setPos(x, y);
        glyph.setSize(width, height);

        // The page value is matched as a string against the page ids. When no page matches, the
        // glyph is left without a source.
        ImageResource img = texMap.get(page);
        if (img != null) {
            glyph.setSource(img);
        }
        return glyph;
    }

    /**
     * Kerning is stored on the glyph of the first character, keyed by the second character's code,
     * with the amount as the offset.
     */
    private void parseKerning(ParserHelper helper) {
        helper.setSeparators(PAIR_SEPARATOR);
        int charA = 0, charB = 0, ofs = 0;
        int distToEOL = helper.getPos() + helper.distToEOL();
        do {
            if (helper.checkSnippet("first", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                charA = helper.nextInt();
            } else if (helper.checkSnippet("second", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                charB = helper.nextInt();
            } else if (helper.checkSnippet("amount", false, -1, PAIR_SEPARATOR)) {
                helper.skipToNextToken();
                ofs = helper.nextInt();
            } else {
                helper.skipToNextToken();
                helper.skipToNextToken();
            }
        } while (helper.getPos() < distToEOL);
        // getGlyph falls back to the space glyph for unknown codes, and the char code check stops
        // such a pair from landing on the space. For example, first=65 with no glyph 65 returns
        // the glyph of 32, and the pair is skipped.
        UserFont.Glyph glyph = font.getGlyph(charA);
        if (glyph != null && glyph.getCharCode() == charA)
            glyph.setKerning(charB, ofs);
    }
}
