/*
 * Stand-in for the game engine (headless, no drawing): font styles.
 */
package com.bralevo.ngm.uicore.common;

public enum FontStyle {
    PLAIN, BOLD, ITALIC, BOLD_ITALIC;

    public static FontStyle valueOf(boolean bold, boolean italic) {
        return bold ? (italic ? BOLD_ITALIC : BOLD) : (italic ? ITALIC : PLAIN);
    }

    /**
     * The name in any case ("bold_italic" or "bold-italic"); PLAIN for null or an unknown name.
     */
    public static FontStyle parse(String value) {
        if (value != null) {
            String name = value.trim().replace('-', '_');
            for (FontStyle style : values()) {
                if (style.name().equalsIgnoreCase(name)) {
                    return style;
                }
            }
        }
        return PLAIN;
    }
}
