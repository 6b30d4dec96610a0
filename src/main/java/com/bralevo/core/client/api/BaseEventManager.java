/*
 * An event manager that keeps, for each exact message class, a list of persistent handlers and a
 * list of one-shot disposable handlers. Registration replaces a class's list with a fresh copy
 * instead of editing it, so a dispatch already looping over the old list is unaffected. Dispatch
 * calls the persistent handlers first, then removes the disposable list and calls it, so each
 * disposable registration fires at most once.
 */
package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.IMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseEventManager implements IEventManager {
    protected Map<Class, List<IEventHandler>> persistentHandlers = new HashMap<>();
    protected Map<Class, List<IDisposableEventHandler>> disposableHandlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <R extends IMessage> void dispatchEvent(R message) {
        // The lookup keys on the message's exact runtime class, so handlers registered for a
        // superclass or interface of the message are not called.
        List<IEventHandler> persistantHandlerList = persistentHandlers.get(message.getClass()); 
        dispatchToHandlers(message, persistantHandlerList);
        // The disposable list is removed from the map before its handlers run. A disposable
        // handler registered during this dispatch therefore goes into a new list and waits for the
        // next message of that class.
        List<IDisposableEventHandler> disposableHandlerList = disposableHandlers.remove(message.getClass());
        dispatchToHandlers(message, disposableHandlerList);
    }

    @SuppressWarnings("unchecked")
    private <R extends IMessage, H extends IEventHandler> void dispatchToHandlers(R message, List<H> handlerList) {
        // A null list means no handler was registered for the class, or its handlers were cleared
        // or already consumed, and in that case nothing happens.
        if (handlerList != null) {
            for (H handler : handlerList) {
                handler.onEvent(message);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R extends IMessage> void registerEventHandler(IEventHandler<R> handler, Class<R> messageClass) {
        // The handler's kind is decided by instanceof at registration, not by the caller.
        // Duplicates are not checked, so registering the same handler twice makes it run twice per
        // dispatch.
        if (handler instanceof IDisposableEventHandler) {
            List<IDisposableEventHandler> disposableHandlerList = disposableHandlers.get(messageClass);
            List<IDisposableEventHandler> newDisposableHandlerList;
            if (disposableHandlerList != null) {
                // The existing list is copied so that any loop in dispatchEvent keeps iterating an
                // unchanged list. The new handler is appended, so handlers run in registration
                // order.
                newDisposableHandlerList = new LinkedList<>(disposableHandlerList);
            } else {
                newDisposableHandlerList = new LinkedList<>();
            }

            newDisposableHandlerList.add((IDisposableEventHandler<R>) handler);
            disposableHandlers.put(messageClass, newDisposableHandlerList);
        } else {
            List<IEventHandler> persistentHandlerList = persistentHandlers.get(messageClass);
            List<IEventHandler> newPersistantHandlerList;
            if (persistentHandlerList != null) {
                newPersistantHandlerList = new LinkedList<>(persistentHandlerList);
            } else {
                newPersistantHandlerList = new LinkedList<>();
            }

            newPersistantHandlerList.add(handler);
            persistentHandlers.put(messageClass, newPersistantHandlerList);
        }
    }

    /**
     * Both lists for the class are dropped. A dispatch that is already iterating holds its own
     * list reference and finishes normally.
     */
    @Override
    public <R extends IMessage> void clearEventHandlers(Class<R> messageClass) {
        persistentHandlers.remove(messageClass);
        disposableHandlers.remove(messageClass);
    }
    
    @Override
    public <R extends IMessage> void clearEventHandler(Class<R> messageClass, IEventHandler<R> handler) {
        List<IEventHandler> persistentHandlerList = persistentHandlers.get(messageClass);
        if (persistentHandlerList != null) {
            // Copy then put, as registerEventHandler does, so a list already being iterated by
            // dispatchEvent stays unchanged. List.remove drops only the first equal entry, so a
            // handler registered twice is still registered once.
            List<IEventHandler> newPersistentHandlerList = new LinkedList<>(persistentHandlerList);
            newPersistentHandlerList.remove(handler);
            persistentHandlers.put(messageClass, newPersistentHandlerList);
        }
        List<IDisposableEventHandler> disposableHandlerList = disposableHandlers.get(messageClass);
        if (disposableHandlerList != null) {
            // This branch edits the stored disposable list in place rather than copying it, and it
            // removes only the first equal entry.
            disposableHandlerList.remove(handler);
        }
    }
}
