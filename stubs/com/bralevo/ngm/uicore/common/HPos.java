/*
 * Stand-in for the game engine (headless, no drawing): horizontal alignment.
 */
package com.bralevo.ngm.uicore.common;

public enum HPos {
    LEFT, CENTER, RIGHT;

    /**
     * Where a box of the given size starts inside the container.
     */
    public float offset(float container, float size) {
        return this == LEFT ? 0 : this == CENTER ? (container - size) / 2 : container - size;
    }
}
