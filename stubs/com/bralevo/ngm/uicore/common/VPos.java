/*
 * Stand-in for the game engine (headless, no drawing): vertical alignment.
 */
package com.bralevo.ngm.uicore.common;

public enum VPos {
    TOP, CENTER, BOTTOM;

    /**
     * Where a box of the given size starts inside the container.
     */
    public float offset(float container, float size) {
        return this == TOP ? 0 : this == CENTER ? (container - size) / 2 : container - size;
    }
}
