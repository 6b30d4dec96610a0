/*
 * Stand-in for the game engine (headless, no drawing): space around a box.
 */
package com.bralevo.ngm.uicore.common;

public class Insets {

    public static final Insets EMPTY = new Insets(0);

    private final float top;
    private final float right;
    private final float bottom;
    private final float left;

    public Insets(float all) {
        this(all, all, all, all);
    }

    public Insets(float vertical, float horizontal) {
        this(vertical, horizontal, vertical, horizontal);
    }

    public Insets(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public float top() {
        return top;
    }

    public float right() {
        return right;
    }

    public float bottom() {
        return bottom;
    }

    public float left() {
        return left;
    }

    public float width() {
        return left + right;
    }

    public float height() {
        return top + bottom;
    }
}
