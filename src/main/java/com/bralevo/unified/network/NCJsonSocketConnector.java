/*
 * Connects to a server over a plain or SSL TCP socket and exchanges JSON messages separated by
 * "\r\n". Outgoing requests are first shown to an optional interceptor, then serialized and
 * written on a single background thread. Each incoming line is handed to a SocketWorker for
 * deserialization and is also passed raw to registered string listeners. Deserialized responses
 * come back through fireEvent. It dispatches them to the event manager, either through a
 * caller-supplied game thread executor or on the same single background thread, and then lets the
 * jackpot handler inspect them.
 */
package com.bralevo.unified.network;

import com.bralevo.core.client.api.ErrorEvent;
import com.bralevo.core.client.socket.IDecoder;
import com.bralevo.core.client.socket.IEventDispatcherCallback;
import com.bralevo.core.client.socket.IFramer;
import com.bralevo.core.client.socket.SocketWorker;
import com.bralevo.core.client.socket.json.LineDelimiterFramerDecoder;
import com.bralevo.core.client.socket.json.StringDecoder;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.gateway.api.messages.serialization.IMessageSerializer;
import com.bralevo.gateway.protocols.json.GsonMessageDeserializer;
import com.bralevo.gateway.protocols.json.GsonMessageSerializer;
import com.bralevo.unified.network.message.JackpotMessageHandler;
import com.bralevo.unified.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class NCJsonSocketConnector extends NCAbstractSocketConnector {

    /**
     * Appended to each serialized outgoing message; incoming data is split by
     * BufferedReader.readLine in the framer, which accepts this line ending.
     */
    private static final String JSON_MESSAGE_DELIMETER = "\r\n";
    private static final String LOG_TAG = NCJsonSocketConnector.class.getSimpleName();
    /**
     * Built from the class name and the given name, so "lobby" becomes
     * "NCJsonSocketConnector.lobby"; it is used only in toString.
     */
    private final String name;
    private final NCEventManagerImpl eventManager;
    /**
     * One thread is shared by outgoing writes and by response dispatch when no game thread
     * executor is set, so these tasks run one at a time in the order they are submitted.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private NCNetworkManager.RequestInterceptor requestInterceptor;
    private NCNetworkManager.GameThreadExecutor mGameThreadExecutor;
    private static final IMessageSerializer serializer = GsonMessageSerializer.getInstance();
    private static final IDecoder decoder = new StringDecoder();
    /**
     * Called on the framing thread for every received line, in the order the listeners were added.
     */
    private List<NCNetworkManager.MessageListener> messageListeners = new ArrayList<>();
    private JackpotMessageHandler jackpotMessageHandler = new JackpotMessageHandler();

    public NCJsonSocketConnector(final String name, final InetAddress host, final int port) {
        super(host, port);
        this.name = LOG_TAG + "." + name;
        this.eventManager = new NCEventManagerImpl();
    }

    public NCJsonSocketConnector(final String name, final InetAddress host, final int port, final SSLContext ssl) {
        super(host, port, ssl);
        this.name = LOG_TAG + "." + name;
        this.eventManager = new NCEventManagerImpl();
    }

    public NCJsonSocketConnector(final String name, final ExecutorService executorService, final InetAddress host, final int port,
                                 final SSLContext ssl) {
        super(executorService, host, port, ssl);
        this.name = LOG_TAG + "." + name;
        this.eventManager = new NCEventManagerImpl();
    }

    @Override
    protected IFramer initializeFramer(ExecutorService executor) {
        // The network manager adds each registered response type to this resolver, so the
        // deserializer can map incoming JSON to those classes.
        final ITypeResolver resolver = getResolver();
        final GsonMessageDeserializer deserializer = new GsonMessageDeserializer(resolver);
        final StringDecoder decoder = new StringDecoder();
        return new LineDelimiterFramerDecoder(executor, decoder, deserializer) {

            // Reads the stream line by line until it ends. Each line goes to the executor as a
            // SocketWorker, which decodes and deserializes it and reports to the callback, and is
            // then passed raw to the message listeners. At end of stream the reader is closed and
            // false is returned; an IOException is rethrown unchecked.
            @Override
            public boolean frame(final InputStream stream, final IEventDispatcherCallback callback) {
                final BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                try {
                    String line;
                    while ((line = r.readLine()) != null) {
                        executor.execute(new SocketWorker(line.getBytes(), deserializer, decoder, callback));
                        // Raw listeners get the line without waiting for the worker, so a listener
                        // may see a message before its deserialized event is dispatched.
                        fireStringMessage(line);
                    }
                    r.close();
                    return false;
                } catch (final IOException e) {
                    throw new RuntimeException("Failed to read message from stream ", e);
                }
            }
        };
    }

    private void fireStringMessage(final String json) {
        Logger.v(json);
        for (NCNetworkManager.MessageListener messageListener : messageListeners) {
            messageListener.onMessage(json);
        }
    }

    void addMessageListener(NCNetworkManager.MessageListener messageListener) {
        messageListeners.add(messageListener);
    }

    void removeMessageListener(NCNetworkManager.MessageListener messageListener) {
        messageListeners.remove(messageListener);
    }

    /**
     * The interceptor runs synchronously on the caller's thread before the message is queued, so
     * it can alter the message before serialization. The actual write through the base class
     * happens later on threadPool.
     */
    @Override
    public void write(final RequestMessage message) {
        if (requestInterceptor != null){
            requestInterceptor.interceptRequest(message);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d("sent " + "------> " + message);
                // The qualified super call reaches the base class's write(RequestMessage), not
                // this override, which would queue the message again.
                NCJsonSocketConnector.super.write(message);
            }
        };
        threadPool.execute(runnable);
    }

    /**
     * Keeps dispatch off the reading thread. Dispatch runs on the game thread executor if one is
     * set; otherwise it runs on threadPool, where it queues behind any pending writes. The jackpot
     * handler sees a message only after the event manager has dispatched it.
     */
    @Override
    protected void fireEvent(final ResponseMessage message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d("received " + "<-- " + message);
                eventManager.dispatchEvent(message);
                if (jackpotMessageHandler.isJackpotMessage(message)){
                    jackpotMessageHandler.handleResponse(message);
                }
            }
        };
        if (mGameThreadExecutor == null) {
            threadPool.execute(runnable);
        } else {
            mGameThreadExecutor.onNetworkEvent(runnable);
        }
    }

    /**
     * Passes the event manager to the jackpot handler, which decides whether anything is
     * dispatched.
     */
    public void fireLatestJackpots() {
        jackpotMessageHandler.dispatchEventIfNeed(eventManager);
    }

    @Override
    public NCEventManagerImpl getEventManager() {
        return eventManager;
    }

    public void setRequestInterceptor(NCNetworkManager.RequestInterceptor requestInterceptor){
        this.requestInterceptor = requestInterceptor;
    }

    public void setGameThreadExecutor(NCNetworkManager.GameThreadExecutor gameThreadExecutor) {
        this.mGameThreadExecutor = gameThreadExecutor;
    }

    /**
     * Serializes the message to JSON, appends the delimiter, and writes and flushes the bytes.
     * Throws ConnectException when the socket reports it is not connected.
     */
    @Override
    public void write(final Socket socket, final Object message) throws Exception {
        if (socket.isConnected()) {
            final byte[] bytes = convertToBytes(message);
            socket.getOutputStream().write(bytes, 0, bytes.length);
            socket.getOutputStream().flush();
        } else {
            throw new ConnectException("Socket is closed");
        }
    }

    /**
     * Sends a raw string with "\r\n" added and no JSON serialization, on threadPool; the socket
     * field is read when the task runs, not when it is queued.
     */
    public void writeMsg(final String msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.v("write " + msg);
                write(socket, msg + "\r\n");
            }
        };
        threadPool.execute(runnable);
    }

    /**
     * Failures are not thrown but turned into an ErrorEvent whose message starts with
     * "SocketConnector: Failed to send message", which the network manager's generic error handler
     * treats as a cue to reconnect.
     */
    public void write(final Socket socket, final String msg) {
        try {
            if (socket.isConnected()) {
                final byte[] bytes = msg.getBytes();
                socket.getOutputStream().write(msg.getBytes(), 0, bytes.length);
                socket.getOutputStream().flush();
            } else {
                throw new ConnectException("Socket is closed");
            }
        } catch (final Exception e) {
            fireEvent(new ErrorEvent("SocketConnector: Failed to send message: " + msg, e));
        }
    }

    /**
     * The log shows msg's toString, not the JSON text in val.
     */
    private byte[] convertToBytes(final Object msg) throws Exception {
        final String val = serializer.serialize(msg) + JSON_MESSAGE_DELIMETER;
        Logger.d("JSON Encoded: " + msg);
        return val.getBytes();
    }

    @Override
    public String toString() {
        // Example: name "lobby" with SSL gives "NCJsonSocketConnector.lobby TCP JSON SSL @ "
        // followed by the host address and port; without SSL the SSL part is empty, leaving two
        // spaces.
        return name + " TCP JSON " + (sslContext==null?"":"SSL") + " @ " + getHostAddress() + ":" + getPort();
    }
}
