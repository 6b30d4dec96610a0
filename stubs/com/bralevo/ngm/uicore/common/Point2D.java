/*
 * Stand-in for the game engine (headless, no drawing): a point or size in two dimensions.
 */
package com.bralevo.ngm.uicore.common;

public class Point2D implements IPoint2D {

    public static final IPoint2D ZERO = new Point2D();

    private float x;
    private float y;

    public Point2D() {
    }

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float x() {
        return x;
    }

    @Override
    public float y() {
        return y;
    }

    @Override
    public IPoint2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IPoint2D && ((IPoint2D) o).x() == x && ((IPoint2D) o).y() == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
