/*
 * Stand-in for the game engine (headless, no drawing): an observable point; set tells the listeners
 * when a coordinate changes.
 */
package com.bralevo.ngm.uicore.common.properties;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.utils.binding.properties.Property;

public class Point2DProperty extends Property<IPoint2D> implements IPoint2D {

    private float x;
    private float y;

    public Point2DProperty(float x, float y) {
        super(null);
        this.x = x;
        this.y = y;
    }

    public Point2DProperty() {
        this(0, 0);
    }

    @Override
    public IPoint2D getValue() {
        return this;
    }

    @Override
    public void setValue(IPoint2D value) {
        set(value.x(), value.y());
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
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            invalidate();
        }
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
}
