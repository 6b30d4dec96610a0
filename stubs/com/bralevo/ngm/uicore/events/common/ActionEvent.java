/*
 * Stand-in for the game engine (headless, no drawing): a control was actioned (e.g. a button clicked).
 */
package com.bralevo.ngm.uicore.events.common;

public class ActionEvent {

    private final Object source;

    public ActionEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
