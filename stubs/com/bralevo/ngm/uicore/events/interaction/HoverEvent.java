/*
 * Stand-in for the game engine (headless, no drawing): the pointer entered or left a widget.
 */
package com.bralevo.ngm.uicore.events.interaction;

public class HoverEvent extends InteractionEvent {

    public enum Type {
        ENTER, EXIT
    }

    private final Type type;

    public HoverEvent(Object source, double time, Pointer pointer, float x, float y) {
        this(source, time, pointer, x, y, Type.ENTER);
    }

    public HoverEvent(Object source, double time, Pointer pointer, float x, float y, Type type) {
        super(source, time, pointer, x, y);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
