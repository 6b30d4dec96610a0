package com.bralevo.ngm.uicore.graphic.text;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.utils.concurrent.Callback;
import com.bralevo.utils.log.Log;
import com.bralevo.utils.log.Logger;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds user fonts by family name; each family is split by style and then by integer size.
 */
public class UserFontProvider implements FontProvider {

    protected static Log logger = Logger.getLogger(UserFontProvider.class);
    private Map<String, Family> fonts = new HashMap<>();

    public UserFontProvider() {
    }

    @Override
    public UserFont getFont(String family, FontStyle style, float size) {
        Family fam = fonts.get(family);
        return fam == null
                ? null
                : fam.getFont(style, size);
    }

    @Override
    public TextLine createTextLine(TextFormat format, String text) {
        return new UserTextLine(text, format);
    }

    @Override
    public TextLayout createLayout(TextFormat format, String text, float wrapWidth) {
        return new UserTextLayout(getFont(format), format, text, wrapWidth);
    }

    private UserFont getFont(TextFormat format) {
        return getFont(format.getFont(), format.getStyle(), format.getSize());
    }

    public void registerFont(String family, UserFont font) {
        logger.info("Register user font: " + family);

        Family fam = fonts.get(family);
        if (fam == null) {
            fam = new Family();
            fonts.put(family, fam);
        }
        fam.addFont(font);
        Stage.requestForceUpdate();
    }

    /**
     * With a url, the font is registered once its file has loaded and been parsed. Without one,
     * it is configured from this object and registered at once.
     */
    @Override
    public void registerFont(final String family, JMObject<JMNode> configObject) {
        final UserFont font = new UserFont();

        if (configObject.contains("url")) {
            String url = configObject.getString("url");
            loadFont(font, family, Resources.resolve(url, Resources.Dir.FONTS));
        } else {
            font.setup(configObject);
            // The face is keyed by the style and size it has when addFont runs.
            registerFont(family, font);
        }
    }

    protected void loadFont(final UserFont font, final String family, String path) {
        Resources.loadText(path, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Parse errors are only logged. The font is still registered, under the style
                    // and size it now holds, and registering requests a force update.
                    new FNTLoader().configure(font, result);
                } catch (Exception e) {
                    logger.error("Can't load font '" + family + "'", e);
                }
                registerFont(family, font);
            }

            @Override
            public void onFailure(Throwable cause) {
                // A failed load registers no font and requests no update.
                Logger.error("Can't load font '" + family + "'", cause);
            }
        });
    }

    /**
     * Drops the whole family. An update is requested only if the family existed.
     */
    public void unregisterFont(String family) {
        logger.info("Unregister user font: " + family);
        Family fam = fonts.get(family);
        if (fam != null) {
            fonts.remove(family);
            Stage.requestForceUpdate();
        }
    }

    private static class Family {

        private Map<FontStyle, Map<Integer, UserFont>> fontMap = new EnumMap<FontStyle, Map<Integer, UserFont>>(FontStyle.class);

        public void addFont(UserFont font) {
            FontStyle style = font.getStyle();
            Map<Integer, UserFont> styleMap = fontMap.get(style);
            if (styleMap == null) {
                styleMap = new HashMap<Integer, UserFont>();
                fontMap.put(style, styleMap);
            }
            int size = (int)font.getSize();
            // A second face with the same style and size replaces the first, after a warning.
            if (styleMap.containsKey(size)) {
                logger.warn("Font face with style=" + style + " and size=" + size + " already registered in family ");
            }
            styleMap.put(size, font);
        }

        public UserFont getFont(FontStyle style, float size) {

            // A missing style falls back to PLAIN. The face of the requested integer size is
            // returned if registered; otherwise whichever face the size map yields first.
            Map<Integer, UserFont> sizeMap = fontMap.get(style);
            if (sizeMap == null) {
                sizeMap = fontMap.get(FontStyle.PLAIN);
            }
            if (sizeMap == null) {
                return null;
            }
            UserFont exact = sizeMap.get((int) size);
            if (exact != null) {
                return exact;
            }
            Iterator<Map.Entry<Integer, UserFont>> iterator = sizeMap.entrySet().iterator();
            return iterator.hasNext()
                    ? iterator.next().getValue()
                    : null;
        }
    }

}
