/*
 * Base for a client that talks to one host and port over a plain or TLS socket and turns
 * everything that happens into events on its own event manager. connect replaces any previous
 * connection, opens the socket, starts an NCEventDispatcherThread that frames incoming bytes, and
 * fires a connect event. Received ResponseMessages, reader failures, IOException on connect, write
 * failures and disconnects all go through fireEvent, so they reach listeners as events rather than
 * as thrown exceptions. Subclasses supply the framer and the wire encoding for write. connect and
 * disconnect hold the instance lock.
 */
package com.bralevo.unified.network;

import com.bralevo.core.client.api.BaseEventManager;
import com.bralevo.core.client.api.ConnectEvent;
import com.bralevo.core.client.api.DisconnectEvent;
import com.bralevo.core.client.api.ErrorEvent;
import com.bralevo.core.client.api.IConnector;
import com.bralevo.core.client.api.IEventManager;
import com.bralevo.core.client.socket.ClientTypeResolver;
import com.bralevo.core.client.socket.IEventDispatcherCallback;
import com.bralevo.core.client.socket.IFramer;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NCAbstractSocketConnector implements IConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(NCAbstractSocketConnector.class);

    /**
     * Shared by all connectors, so every connect and disconnect fires the same instance.
     */
    private static final ConnectEvent CONNECT_EVENT = new ConnectEvent();
    private static final DisconnectEvent DISCONNECT_EVENT = new DisconnectEvent();

    /**
     * A single thread shared by every connector built without its own executor; it is only handed
     * to initializeFramer.
     */
    private static final ExecutorService defaultExecutor = Executors.newSingleThreadExecutor();

    private final IEventManager eventManager;
    private final ITypeResolver resolver;
    private final IFramer framer;
    private final InetAddress hostAddress;
    private final int port;
    protected final SSLContext sslContext;
    private NCEventDispatcherThread dispatcherThread;
    protected Socket socket;

    /**
     * Lets the dispatcher thread report its own failure (error, disconnect, reconnect) through the
     * same fireEvent path as received messages.
     */
    private final NCEventDispatcherThread.EventHandler eventHandler = new NCEventDispatcherThread.EventHandler() {
        @Override
        public void onEvent(ResponseMessage event) {
            fireEvent(event);
        }
    };

    public NCAbstractSocketConnector(ExecutorService executor, InetAddress hostAddress, int port, SSLContext sslContext) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.sslContext = sslContext;
        this.resolver = new ClientTypeResolver();
        this.eventManager = new BaseEventManager();
        // Called from this constructor, before any subclass field initializers run, so an
        // implementation must not rely on its own instance fields.
        this.framer = initializeFramer(executor);
    }

    public NCAbstractSocketConnector(InetAddress hostAddress, int port) {
        // A null SSLContext makes connect open a plain socket.
        this(hostAddress, port, null);
    }

    public NCAbstractSocketConnector(InetAddress hostAddress, int port, SSLContext sslContext) {
        this(defaultExecutor, hostAddress, port, sslContext);
    }

    @Override
    public IEventManager getEventManager() {
        return eventManager;
    }

    @Override
    public ITypeResolver getResolver() {
        return resolver;
    }

    public InetAddress getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }

    @Override
    public IConnector.State getState() {
        return null;
    }

    @Override
    public void connect() {
        synchronized (this) {
            // Re-enters the same lock, since disconnect is also synchronized on this; it stops the
            // old reader and closes the old socket first.
            disconnect();

            String socketAddressStr = "";
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(getHostAddress(), port);
                socketAddressStr = socketAddress.toString();
                if (sslContext == null) {
                    // These constructors already connect, so isConnected is normally true below,
                    // and the explicit connect runs only for a socket that comes back unconnected.
                    socket = new Socket(socketAddress.getAddress(), port);
                } else {
                    SSLSocketFactory sslFactory = sslContext.getSocketFactory();
                    SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socketAddress.getAddress(), port);
                    // Makes this side act as the client in the TLS handshake, which happens on the
                    // first I/O.
                    sslSocket.setUseClientMode(true);
                    socket = sslSocket;

                }

                if (!socket.isConnected()) {
                    socket.connect(socketAddress);
                }

                // The reader starts before the connect event is fired, so a received message can
                // reach listeners before they see the connect event.
                startEventDispatcherThread();

                fireEvent(CONNECT_EVENT);
                com.bralevo.unified.utils.Logger.d("Connected " + socketAddressStr);
            } catch (IOException e) {
                fireEvent(new ErrorEvent("SocketConnector: Failed to connect to " + socketAddressStr, e));
                fireEvent(new OgwConnectionFailure(socketAddressStr, "SocketConnector: Failed to connect to " + socketAddressStr, e));
            }

        }
    }

    /**
     * Creates a new reader for each connection, bound to the current socket; disconnect has
     * already stopped the previous one.
     */
    private void startEventDispatcherThread() {
        dispatcherThread = new NCEventDispatcherThread(socket, framer, createEventDispatcherCallback(), eventHandler);
        dispatcherThread.start();
    }

    private IEventDispatcherCallback createEventDispatcherCallback() {
        return new IEventDispatcherCallback() {
            @Override
            public void messageReceived(final Object message) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Message received <-- " + message);
                }

                // Framed objects of other types are logged but not dispatched.
                if (message instanceof ResponseMessage) {
                    fireEvent((ResponseMessage) message);
                }
            }

            @Override
            public void onThrowabe(Throwable t) {
                // Reports deserialization failures as events without stopping the reader.
                fireEvent(new ErrorEvent("SocketConnector: Failed to deserialize received message", t));
            }
        };
    }

    @Override
    public synchronized void disconnect() {
        // Clears the reader's running flag before closing the socket. When the close makes the
        // reader's blocked read fail, the reader sees itself stopped and skips its error,
        // disconnect and reconnect events.
        if (dispatcherThread != null) {
            dispatcherThread.stopDispatching();
            dispatcherThread = null;
        }

        // A second disconnect finds the socket closed and fires nothing; the field keeps the
        // closed socket.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
                fireEvent(DISCONNECT_EVENT);
            } catch (IOException e) {
                fireEvent(new ErrorEvent("SocketConnector: Failed to disconnect", e));
            }
        }
    }

    @Override
    public void write(RequestMessage message) {
        try {
            // Not synchronized with connect. Any exception from the subclass encoding becomes an
            // error event followed by OgwConnectionFailure with no address.
            write(socket, message);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Message sent ------> " + message);
            }
        } catch (Exception e) {
            fireEvent(new ErrorEvent("SocketConnector: Failed to send message: " + message, e));
            fireEvent(new OgwConnectionFailure("", "SocketConnector: Failed to send message: " + message, e));
        }
    }

    protected abstract void write(Socket socket, Object message) throws Exception;

    /**
     * Called from connect, disconnect and write on the caller's thread and also from reader
     * callbacks, so listeners must not assume they run on a single thread.
     */
    protected void fireEvent(ResponseMessage event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Connector " + this + " fire event: " + event);
        }
        eventManager.dispatchEvent(event);
    }

    /**
     * Receives the executor given to the constructor, which is the shared single-thread default
     * unless another one was passed.
     */
    protected abstract IFramer initializeFramer(ExecutorService executor);
}
