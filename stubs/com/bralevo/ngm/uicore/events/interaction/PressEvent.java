/*
 * Stand-in for the game engine (headless, no drawing): a pointer press.
 */
package com.bralevo.ngm.uicore.events.interaction;

public class PressEvent extends InteractionEvent {

    private final int button;
    private final int modifiers;

    public PressEvent(Object source, double time, Pointer pointer, float x, float y, int button, int modifiers) {
        super(source, time, pointer, x, y);
        this.button = button;
        this.modifiers = modifiers;
    }

    public int getButton() {
        return button;
    }

    public int getModifiers() {
        return modifiers;
    }
}
