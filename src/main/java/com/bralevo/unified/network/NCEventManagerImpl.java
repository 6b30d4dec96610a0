/*
 * Routes each dispatched message to the handlers registered for exactly its class. Persistent
 * handlers stay until removed or cleared. For disposable handlers, the whole list is taken out of
 * the map on the first matching dispatch, so each one is called once. Persistent lists are
 * copy-on-write, so a handler may add or remove handlers during a dispatch without disturbing the
 * loop in progress.
 */
package com.bralevo.unified.network;

import com.bralevo.core.client.api.IDisposableEventHandler;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.client.api.IEventManager;
import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.ResponseMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NCEventManagerImpl implements IEventManager {

    private Map<Class, List<IEventHandler>> persistentHandlers = new ConcurrentHashMap<Class, List<IEventHandler>>();

    private Map<Class, List<IDisposableEventHandler>> disposableHandlers = new ConcurrentHashMap<Class, List<IDisposableEventHandler>>();

    @Override
    public <R extends IMessage> void dispatchEvent(R message) {
        // The lookup uses the exact runtime class, so a handler registered for ResponseMessage is
        // not called for a ReconnectEvent.
        List<IEventHandler> persistantHandlerList = persistentHandlers.get(message.getClass());
        dispatchToHandlers(message, persistantHandlerList);

        // Disposable handlers are notified only once
        List<IDisposableEventHandler> disposableHandlerList = disposableHandlers.remove(message.getClass());
        // The list leaves the map before any handler runs, so a disposable handler registered for
        // the same class during this dispatch goes into a new list and waits for the next event.
        dispatchToHandlers(message, disposableHandlerList);
    }
    
    /**
     * A null list means nothing is registered, so nothing happens; handlers run in registration
     * order on the dispatching thread.
     */
    private <R extends IMessage,H extends IEventHandler> void dispatchToHandlers(R message, List<H> handlerList){
    	if (handlerList != null) {
            for (H handler : handlerList) {
                handler.onEvent(message);
            }
        }
    }

    @Override
    public <R extends IMessage> void registerEventHandler(IEventHandler<R> handler, Class<R> responseClass) {
        // The group is chosen by the handler's runtime type, so a disposable handler never enters
        // the persistent map.
        if (handler instanceof IDisposableEventHandler) {
            List<IDisposableEventHandler> list = disposableHandlers.get(responseClass);

            // Lists are created on first registration. Adding the same handler twice stores it
            // twice, and it is then called twice per event.
            if (list == null) {
                list = new LinkedList<IDisposableEventHandler>();
                disposableHandlers.put(responseClass, list);
            }

            list.add((IDisposableEventHandler) handler);
        } else {
            List<IEventHandler> list = persistentHandlers.get(responseClass);

            if (list == null) {
                list = new CopyOnWriteArrayList<IEventHandler>();
                persistentHandlers.put(responseClass, list);
            }

            list.add(handler);
        }
    }

    @Override
    public <R extends IMessage> void clearEventHandlers(Class<R> responseClass) {
        // Drops every handler of both kinds for the class.
        persistentHandlers.remove(responseClass);
        disposableHandlers.remove(responseClass);
    }

    /**
     * List.remove drops only the first occurrence, so a handler that was added twice stays
     * registered once.
     */
    public <R extends ResponseMessage> void removeEventHandler(IEventHandler<R> handler, Class<R> aClaas) {
        List<IEventHandler> persistentList = persistentHandlers.get(aClaas);
        if (persistentList != null) {
            persistentList.remove(handler);
        }

        List<IDisposableEventHandler> disposableList = disposableHandlers.get(aClaas);
        if (disposableList != null) {
            disposableList.remove(handler);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public <R extends IMessage> void clearEventHandler(Class<R> aClass, IEventHandler<R> iEventHandler) {
        // The same removal as removeEventHandler, whose type bound is narrower.
        removeEventHandler((IEventHandler) iEventHandler, (Class) aClass);
    }
}
