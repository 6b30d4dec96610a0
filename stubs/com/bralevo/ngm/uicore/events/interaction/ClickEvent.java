/*
 * Stand-in for the game engine (headless, no drawing): a recognized click.
 */
package com.bralevo.ngm.uicore.events.interaction;

public class ClickEvent extends InteractionEvent {

    public ClickEvent(Object source, double time, Pointer pointer, float x, float y) {
        super(source, time, pointer, x, y);
    }
}
