/*
 * Stand-in for the game engine (headless, no drawing): landscape or portrait.
 */
package com.bralevo.ui.device;

public enum Orientation {
    LANDSCAPE, PORTRAIT;

    /**
     * The name in any case, or the default for null or an unknown name.
     */
    public static Orientation parse(String value, Orientation defaultValue) {
        if (value != null) {
            for (Orientation o : values()) {
                if (o.name().equalsIgnoreCase(value.trim())) {
                    return o;
                }
            }
        }
        return defaultValue;
    }
}
