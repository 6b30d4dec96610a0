/*
 * Stand-in for the game engine (headless, no drawing): keeps the interaction listeners and dispatches
 * pointer events to them, impatient listeners first. A widget gets the interactions that start
 * inside its bounds on the stage.
 */
package com.bralevo.ngm.uicore.events.manager;

import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    private final List<InteractionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<InteractionListener> active = new CopyOnWriteArrayList<>();

    public void registerListener(InteractionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(InteractionListener listener) {
        listeners.remove(listener);
    }

    public List<InteractionListener> getListeners() {
        return listeners;
    }

    public void dispatchStart(InteractionEvent event) {
        active.clear();
        for (InteractionListener listener : ordered()) {
            if (hits(listener, event)) {
                active.add(listener);
                listener.onInteractionStart(event);
            }
        }
    }

    public void dispatchMove(InteractionEvent event) {
        for (InteractionListener listener : active) {
            listener.onInteractionMove(event);
        }
    }

    public void dispatchEnd(InteractionEvent event) {
        for (InteractionListener listener : active) {
            listener.onInteractionEnd(event);
        }
        active.clear();
    }

    private static boolean hits(InteractionListener listener, InteractionEvent event) {
        if (!(listener instanceof Widget)) {
            return true;
        }
        Widget widget = (Widget) listener;
        IPoint2D pos = widget.localToScene(0, 0);
        return event.x() >= pos.x() && event.y() >= pos.y()
                && event.x() < pos.x() + widget.width() && event.y() < pos.y() + widget.height();
    }

    private List<InteractionListener> ordered() {
        List<InteractionListener> result = new ArrayList<>();
        for (InteractionListener listener : listeners) {
            if (listener.isImpatient()) {
                result.add(listener);
            }
        }
        for (InteractionListener listener : listeners) {
            if (!listener.isImpatient()) {
                result.add(listener);
            }
        }
        return result;
    }
}
