/*
 * Stand-in for the game engine (headless, no drawing): when a widget branch is rendered into a
 * cache.
 */
package com.bralevo.ngm.uicore.graphic.common;

public enum RenderMode {
    NONE, AUTO, ALWAYS, TRANSIENT;

    public boolean isTransient() {
        return this == TRANSIENT;
    }
}
