/*
 * Tests three rules of the client's event dispatch with plain JUnit and no Android runtime. Each
 * test builds its own NCEventManagerImpl and registers lambdas that append a label to a list. It
 * then dispatches messages, or writes them through a connector, and compares the recorded labels
 * in order. The third test wraps RecordingConnector in an OfflineSupportConnector and shares one
 * event manager between them. That way the test sees both the requests that reach the wire and the
 * events the offline connector raises in their place.
 */
package com.bralevo.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevo.core.client.api.ConnectEvent;
import com.bralevo.core.client.api.IConnector;
import com.bralevo.core.client.api.IDisposableEventHandler;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.client.api.IEventManager;
import com.bralevo.core.client.api.OfflineSupportConnector;
import com.bralevo.core.client.socket.ClientTypeResolver;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.gateway.api.messages.PingMessage;
import com.bralevo.gateway.api.messages.ServerPingMessage;
import com.bralevo.unified.network.NCEventManagerImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the gateway connection's event dispatch rests on.
 */
public class EventDispatchRulesTest {

    @Test
    public void handlersAreKeyedByExactClassAndDisposableOnesRunOnce() {
        // A fresh manager per test keeps handlers registered in one test from firing in another.
        NCEventManagerImpl events = new NCEventManagerImpl();
        List<String> calls = new ArrayList<>();
        events.registerEventHandler(message -> calls.add("persistent"), ServerPingMessage.class);
        // The cast makes the lambda an IDisposableEventHandler, the kind the expected list shows
        // running on the first dispatch only.
        events.registerEventHandler((IDisposableEventHandler<ServerPingMessage>) message -> calls.add("once"), ServerPingMessage.class);
        // This handler is keyed by the superclass of the dispatched message. It never appears in
        // the expected list, so lookup goes by the message's exact class.
        events.registerEventHandler(message -> calls.add("base class"), ResponseMessage.class);

        events.dispatchEvent(new ServerPingMessage());
        events.dispatchEvent(new ServerPingMessage());

        // Traced: the first dispatch gives persistent, then once. The second gives persistent
        // alone, because the disposable handler is gone after one run. The ResponseMessage handler
        // adds nothing either time.
        assertEquals(java.util.Arrays.asList("persistent", "once", "persistent"), calls);
    }

    @Test
    public void removingAHandlerStopsOnlyThatHandler() {
        NCEventManagerImpl events = new NCEventManagerImpl();
        List<String> calls = new ArrayList<>();
        // The handler is kept in a variable so the very same instance can be handed to
        // removeEventHandler; an identical lambda written again would be a different object.
        IEventHandler<ConnectEvent> first = message -> calls.add("first");
        events.registerEventHandler(first, ConnectEvent.class);
        events.registerEventHandler(message -> calls.add("second"), ConnectEvent.class);

        events.removeEventHandler(first, ConnectEvent.class);
        events.dispatchEvent(new ConnectEvent());

        assertEquals(Collections.singletonList("second"), calls);
    }

    @Test
    public void offlineRequestsAreAnsweredLocallyAndOnlineOnesWritten() {
        NCEventManagerImpl events = new NCEventManagerImpl();
        List<RequestMessage> written = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        OfflineSupportConnector connector = new OfflineSupportConnector(new RecordingConnector(events, written));
        events.registerEventHandler(message -> seen.add("request"), PingMessage.class);
        events.registerEventHandler(message -> seen.add("offline answer"), ServerPingMessage.class);

        // While online, the request reaches the wrapped connector's list and also shows up as a
        // request event, the first expected "request".
        connector.write(new PingMessage());
        connector.setOffline(true);
        // The offline server maps each request to the responses dispatched instead of a network
        // reply; here that is a single ServerPingMessage.
        connector.setOfflineServer(request -> Collections.<ResponseMessage>singletonList(new ServerPingMessage()));
        connector.write(new PingMessage());

        // Only the online write reached the wire; the offline one was answered locally, after its
        // own request event.
        assertEquals(1, written.size());
        assertEquals(java.util.Arrays.asList("request", "request", "offline answer"), seen);
        assertTrue(connector.isOffline());
    }

    /**
     * A connector that never connects, always reports CONNECTED and only records written requests,
     * so anything OfflineSupportConnector forwards can be counted.
     */
    private static class RecordingConnector implements IConnector {
        private final IEventManager events;
        private final List<RequestMessage> written;
        private final ITypeResolver resolver = new ClientTypeResolver();

        RecordingConnector(IEventManager events, List<RequestMessage> written) {
            this.events = events;
            this.written = written;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public <T extends RequestMessage> void write(T requestMessage) {
            written.add(requestMessage);
        }

        @Override
        public ITypeResolver getResolver() {
            return resolver;
        }

        @Override
        public IEventManager getEventManager() {
            return events;
        }

        @Override
        public State getState() {
            return State.CONNECTED;
        }
    }
}
