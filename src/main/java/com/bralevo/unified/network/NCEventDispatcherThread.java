/*
 * Reads from a socket on its own thread until stopped. While the running flag holds, it asks the
 * framer to frame messages from the socket's input stream and hand them to the callback, and
 * sleeps 10 ms whenever frame returns false. start sets the flag and stopDispatching clears it;
 * the loop only notices at its next check, so a blocked read ends when the socket is closed.
 */
package com.bralevo.unified.network;

import android.os.SystemClock;

import com.bralevo.core.client.api.DisconnectEvent;
import com.bralevo.core.client.api.ErrorEvent;
import com.bralevo.core.client.socket.IEventDispatcherCallback;
import com.bralevo.core.client.socket.IFramer;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.unified.utils.Logger;

import java.net.Socket;

/**
 * Thread that performs non-blocking reading from socket
 */
public class NCEventDispatcherThread extends Thread {

    /**
     * Milliseconds to sleep after a false frame result, so an idle socket does not spin the loop.
     */
    private static final int FRAMER_TIMEOUT = 10;

    private static final String LOG_TAG = NCEventDispatcherThread.class.getSimpleName();
    private static final String NAME = "OGP::ClientAPI::EventDispatcherThread";

    private final Socket socket;
    private final IFramer framer;
    private final IEventDispatcherCallback callback;
    private final EventHandler eventHandler;

    /**
     * Volatile so that a stop from another thread is seen at the loop's next check.
     */
    private volatile boolean isRunning;

    public NCEventDispatcherThread(Socket socket, IFramer framer, IEventDispatcherCallback callback, EventHandler eventHandler) {
        super(NAME);
        this.socket = socket;
        this.framer = framer;
        this.callback = callback;
        this.eventHandler = eventHandler;

        this.isRunning = false;
    }

    @Override
    public void run() {
        Logger.d(NAME + " instance " + this.hashCode() + " has started");

        try {
            while (isRunning) {
                if (!framer.frame(socket.getInputStream(), callback)) {
                    SystemClock.sleep(FRAMER_TIMEOUT);
                }
            }
            Logger.d(NAME + " instance " + this.hashCode() + " has finished");
        } catch (Exception e) {
            // Any exception ends the thread. While it was running, it reports ErrorEvent,
            // DisconnectEvent and ReconnectEvent, in that order, through eventHandler, not through
            // the callback; a reader stopped by stopDispatching (disconnect) ends quietly.
            boolean stopped = !isRunning;
            isRunning = false;

            if (eventHandler != null && !stopped) {
                eventHandler.onEvent(new ErrorEvent("SocketConnector: Event dispatcher thread exception", e));
                eventHandler.onEvent(new DisconnectEvent());
                eventHandler.onEvent(new ReconnectEvent());
            }

            Logger.d(NAME + " instance " + this.hashCode() + " has finished");
        }
    }

    @Override
    public synchronized void start() {
        // Set before super.start so that run sees true on its first check; if it were set
        // afterwards, the loop could exit at once.
        isRunning = true;
        super.start();
    }

    public void stopDispatching() {
        // Only clears the flag and neither interrupts nor closes anything, so the owner must close
        // the socket to end a blocked read.
        this.isRunning = false;
    }

    public interface EventHandler {
        void onEvent(ResponseMessage event);
    }

    /**
     * Fired only from run's failure path, after the ErrorEvent and the DisconnectEvent.
     */
    public static class ReconnectEvent extends ResponseMessage {

        public ReconnectEvent() {
            super(10546);
        }

        @Override
        public String toString() {
            return "ReconnectEvent";
        }
    }
}
