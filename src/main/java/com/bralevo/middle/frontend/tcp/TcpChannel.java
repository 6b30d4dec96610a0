/*
 * Runs one socket to the front-end server. The constructor starts a daemon thread that connects,
 * over TLS with a host name check when secure is set, then reads lines and passes each non-blank
 * one to the handler until the stream ends, an error occurs or kill is called. Writes go through a
 * single-thread executor that appends CRLF to each message. The running flag and the socket field
 * are shared by the reader, the writer and kill, and once running is false the channel is not
 * reused.
 */
package com.bralevo.middle.frontend.tcp;

import com.bralevo.unified.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One TCP connection to the front-end server, JSON lines both ways (CRLF after each line). The
 * constructor starts connecting on a thread of its own; the handler hears of the connection, of
 * every line read and of the disconnection on that thread. Writes are queued in order.
 */
public class TcpChannel {

    private static final String LOG_TAG = TcpChannel.class.getSimpleName();
    private static final String DELIMITER = "\r\n";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String host;
    private final int port;
    private final boolean secure;
    private final TcpMessageHandler handler;
    /**
     * One thread keeps messages in the order write was called. kill shuts it down, after which
     * write rejects new messages.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile boolean running;

    public TcpChannel(String host, int port, boolean secure, TcpMessageHandler handler) {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("No front-end host");
        }
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.handler = handler;
        this.running = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "FE::TcpChannel");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void write(final String message) {
        try {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Socket current = socket;
                // Messages written before the connection is made are dropped, not held.
                if (current == null || !running) {
                    Logger.e(LOG_TAG, "Not connected, message dropped: " + message);
                    return;
                }
                try {
                    OutputStream out = current.getOutputStream();
                    out.write((message + DELIMITER).getBytes(UTF_8));
                    out.flush();
                } catch (IOException e) {
                    Logger.e(e);
                    // A failed write kills the channel, which also closes the socket and so ends
                    // the reading thread.
                    kill();
                }
            }
        });
        } catch (RejectedExecutionException e) {
            Logger.e(LOG_TAG, "Channel closed, message dropped: " + message);
        }
    }

    public void kill() {
        running = false;
        writer.shutdown();
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }

    private void readLoop() {
        try {
            Socket newSocket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            if (secure) {
                SSLSocket sslSocket = (SSLSocket) newSocket;
                sslSocket.startHandshake();
                // SSLSocket does not check the host name itself, so the platform's HTTPS verifier
                // checks the certificate against the host.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                    newSocket.close();
                    throw new SSLPeerUnverifiedException("Certificate does not match " + host);
                }
            }
            socket = newSocket;
            // The socket is published before this check so that a kill during connecting closes it
            // either way: kill closes it if it read the field, otherwise this line does.
            if (!running) {
                newSocket.close();
                return;
            }
            handler.onSocketConnected();
            BufferedReader reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), UTF_8));
            String line;
            // readLine throws once kill closes the socket, which ends the loop through the catch.
            while (running && (line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handler.onMessage(line);
                }
            }
        } catch (IOException e) {
            // Errors after kill come from closing the socket, so they are not logged.
            if (running) {
                Logger.e(LOG_TAG, "Front-end connection to " + host + ":" + port + " failed: " + e.getMessage());
            }
        } finally {
            // The handler hears of the disconnection on every exit, even when connecting failed.
            running = false;
            handler.onSocketDisconnected();
        }
    }
}
