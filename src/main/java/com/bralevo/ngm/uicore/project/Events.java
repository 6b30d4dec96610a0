/*
 * Keeps game-wide handler lists in a static map keyed by event class and holds the single
 * EventManager and Keyboard shared by the whole game. addHandler and removeHandler edit a class's
 * list, and fire looks the list up by the event's own runtime class and calls each handler in
 * turn. The map and lists take concurrent access, so handlers may be added from any thread.
 */
package com.bralevo.ngm.uicore.project;

import com.bralevo.ngm.uicore.events.manager.EventManager;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.events.manager.keyboard.Keyboard;
import com.bralevo.utils.concurrent.Handler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Game-wide events. A fired event reaches the handlers added for its class, in the order they
 * were added, on the thread that fires it.
 */
public final class Events {

    /**
     * Copy-on-write lists let fire iterate while a handler adds or removes handlers; that
     * iteration walks a snapshot.
     */
    private static final Map<Class<?>, List<Handler<?>>> HANDLERS = new ConcurrentHashMap<>();
    private static final EventManager EVENT_MANAGER = new EventManager();
    private static final Keyboard KEYBOARD = new Keyboard();

    private Events() {
    }

    public static <E> void addHandler(Class<E> eventClass, Handler<? super E> handler) {
        List<Handler<?>> handlers = HANDLERS.get(eventClass);
        if (handlers == null) {
            // putIfAbsent and a fresh get make two threads racing on a new class share one list,
            // where a plain put could drop a list another thread already added to.
            HANDLERS.putIfAbsent(eventClass, new CopyOnWriteArrayList<Handler<?>>());
            handlers = HANDLERS.get(eventClass);
        }
        // No duplicate check: a handler added twice is called twice per event, and remove takes
        // out one occurrence.
        handlers.add(handler);
    }

    public static <E> void removeHandler(Class<E> eventClass, Handler<? super E> handler) {
        List<Handler<?>> handlers = HANDLERS.get(eventClass);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    @SuppressWarnings("unchecked")
    public static <E> void fire(E event) {
        // An exact class lookup: handlers added for a supertype or interface of the event are not
        // reached, and a null event throws NullPointerException.
        List<Handler<?>> handlers = HANDLERS.get(event.getClass());
        if (handlers != null) {
            for (Handler<?> handler : handlers) {
                ((Handler<E>) handler).handle(event);
            }
        }
    }

    /**
     * The manager that dispatches pointer interactions.
     */
    public static EventManager getEventManager() {
        return EVENT_MANAGER;
    }

    public static void registerListener(InteractionListener listener) {
        EVENT_MANAGER.registerListener(listener);
    }

    public static void unregisterListener(InteractionListener listener) {
        EVENT_MANAGER.unregisterListener(listener);
    }

    public static Keyboard getKeyboard() {
        return KEYBOARD;
    }
}
