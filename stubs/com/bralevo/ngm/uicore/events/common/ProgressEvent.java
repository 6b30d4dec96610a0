/*
 * Stand-in for the game engine (headless, no drawing): loading progress of a scene.
 */
package com.bralevo.ngm.uicore.events.common;

public class ProgressEvent {

    private final Object source;
    private float done;
    private float total;

    public ProgressEvent(Object source) {
        this.source = source;
    }

    public void update(float done, float total) {
        this.done = done;
        this.total = total;
    }

    public Object getSource() {
        return source;
    }

    public float getDone() {
        return done;
    }

    public float getTotal() {
        return total;
    }
}
