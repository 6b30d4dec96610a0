/*
 * Stand-in for the game engine (headless, no drawing): which side of a box keeps its size when it is
 * scaled: the width (LANDSCAPE), the height (PORTRAIT), the whole box inside (FILLIN) or the box
 * covering the container (FILLOUT).
 */
package com.bralevo.ngm.uicore.common;

public enum Bias {
    LANDSCAPE, PORTRAIT, FILLIN, FILLOUT;

    /**
     * The one scale taken from the horizontal and the vertical scale.
     */
    public float compute(float scaleX, float scaleY) {
        switch (this) {
            case LANDSCAPE:
                return scaleX;
            case PORTRAIT:
                return scaleY;
            case FILLIN:
                return Math.min(scaleX, scaleY);
            default:
                return Math.max(scaleX, scaleY);
        }
    }

    /**
     * The name in any case, or the default for null or an unknown name.
     */
    public static Bias parse(String value, Bias defaultValue) {
        if (value != null) {
            for (Bias bias : values()) {
                if (bias.name().equalsIgnoreCase(value.trim())) {
                    return bias;
                }
            }
        }
        return defaultValue;
    }
}
