/*
 * Stand-in for the game engine (headless, no drawing): receives the pointer interactions that the event
 * manager dispatches.
 */
package com.bralevo.ngm.uicore.events.manager;

import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;

public interface InteractionListener {

    /**
     * An impatient listener gets an interaction before the others.
     */
    boolean isImpatient();

    void onInteractionStart(InteractionEvent event);

    void onInteractionMove(InteractionEvent event);

    void onInteractionEnd(InteractionEvent event);

    void onInteractionCancel();

    void onInteractionCustomEvent(InteractionEvent event);

    /**
     * A listener that does nothing; subclasses override what they need.
     */
    class Stub implements InteractionListener {

        @Override
        public boolean isImpatient() {
            return false;
        }

        @Override
        public void onInteractionStart(InteractionEvent event) {
        }

        @Override
        public void onInteractionMove(InteractionEvent event) {
        }

        @Override
        public void onInteractionEnd(InteractionEvent event) {
        }

        @Override
        public void onInteractionCancel() {
        }

        @Override
        public void onInteractionCustomEvent(InteractionEvent event) {
        }
    }
}
