/*
 * Stand-in for the game engine (headless, no drawing): alignment in both directions.
 */
package com.bralevo.ngm.uicore.common;

public enum Pos {
    TOP_LEFT(VPos.TOP, HPos.LEFT), TOP_CENTER(VPos.TOP, HPos.CENTER), TOP_RIGHT(VPos.TOP, HPos.RIGHT),
    CENTER_LEFT(VPos.CENTER, HPos.LEFT), CENTER(VPos.CENTER, HPos.CENTER), CENTER_RIGHT(VPos.CENTER, HPos.RIGHT),
    BOTTOM_LEFT(VPos.BOTTOM, HPos.LEFT), BOTTOM_CENTER(VPos.BOTTOM, HPos.CENTER), BOTTOM_RIGHT(VPos.BOTTOM, HPos.RIGHT);

    private final VPos vpos;
    private final HPos hpos;

    Pos(VPos vpos, HPos hpos) {
        this.vpos = vpos;
        this.hpos = hpos;
    }

    public HPos getHpos() {
        return hpos;
    }

    public VPos getVpos() {
        return vpos;
    }

    /**
     * The name in any case ("top-left" or "top_left"), or the default for null or an unknown name.
     */
    public static Pos parse(String value, Pos defaultValue) {
        if (value != null) {
            String name = value.trim().replace('-', '_');
            for (Pos pos : values()) {
                if (pos.name().equalsIgnoreCase(name)) {
                    return pos;
                }
            }
        }
        return defaultValue;
    }
}
