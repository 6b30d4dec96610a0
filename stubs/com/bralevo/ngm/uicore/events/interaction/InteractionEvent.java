/*
 * Stand-in for the game engine (headless, no drawing): a pointer event at a point of the stage.
 */
package com.bralevo.ngm.uicore.events.interaction;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;

public class InteractionEvent {

    private final Object source;
    private final double time;
    private final Pointer pointer;
    private final float x;
    private final float y;

    public InteractionEvent(Object source, double time, Pointer pointer, float x, float y) {
        this.source = source;
        this.time = time;
        this.pointer = pointer;
        this.x = x;
        this.y = y;
    }

    public Object getSource() {
        return source;
    }

    public double getTime() {
        return time;
    }

    public Pointer getPointer() {
        return pointer;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public IPoint2D point() {
        return new Point2D(x, y);
    }
}
