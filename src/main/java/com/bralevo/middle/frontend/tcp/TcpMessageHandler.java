/*
 * Hands every incoming line to all registered listeners, each reading it with Gson as its own
 * response class. Registrations live in a copy-on-write list, so registering or unregistering from
 * another thread, or from inside a listener, does not disturb a delivery in progress. A listener
 * removed during a delivery can still get the line being delivered.
 */
package com.bralevo.middle.frontend.tcp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bralevo.middle.frontend.entity.FEResponse;
import com.bralevo.unified.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the events of a TcpChannel and hands every JSON line that comes in to the response
 * listeners, each getting it read as its own response class.
 */
public class TcpMessageHandler {

    private static final String LOG_TAG = TcpMessageHandler.class.getSimpleName();

    private final TcpFeNetworkManager networkManager;
    private final Gson gson = new Gson();
    private final List<ListenerRegistration> registrations = new CopyOnWriteArrayList<>();

    public TcpMessageHandler(TcpFeNetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void onSocketConnected() {
        Logger.d(LOG_TAG, "Connected: " + networkManager);
    }

    public void onSocketDisconnected() {
        Logger.d(LOG_TAG, "Disconnected: " + networkManager);
    }

    /**
     * Called by the channel on its reading thread, once per line.
     */
    public void onMessage(String message) {
        for (ListenerRegistration registration : registrations) {
            registration.deliver(message);
        }
    }

    public <R extends FEResponse> ListenerRegistration registerListener(Class<R> responseClass, ResponseListener<R> listener) {
        ListenerRegistration registration = new ListenerRegistration<>(responseClass, listener);
        registrations.add(registration);
        return registration;
    }

    public interface ResponseListener<R extends FEResponse> {

        void onResponse(R response);
    }

    /**
     * An inner class, so unregister removes it from this handler's own list.
     */
    public class ListenerRegistration<R extends FEResponse> {

        private final Class<R> responseClass;
        private final ResponseListener<R> listener;

        ListenerRegistration(Class<R> responseClass, ResponseListener<R> listener) {
            this.responseClass = responseClass;
            this.listener = listener;
        }

        public void unregister() {
            registrations.remove(this);
        }

        void deliver(String message) {
            R response;
            try {
                // Gson skips JSON fields the class lacks, so a line meant for another listener may
                // still arrive as an object whose fields are unset. Listeners tell their own
                // answers apart, for instance by correlation id.
                response = gson.fromJson(message, responseClass);
            } catch (JsonParseException e) {
                // A line that fails to parse is logged and skipped for this listener only; the
                // other listeners still get it.
                Logger.e(LOG_TAG, "Not a " + responseClass.getSimpleName() + ": " + message);
                return;
            }
            if (response != null) {
                listener.onResponse(response);
            }
        }
    }
}
