/*
 * Runs one frame through the pipeline on the executor thread: the decoder turns the bytes into
 * text, the deserializer turns the text into a message, and the message goes to the callback.
 */
package com.bralevo.core.client.socket;

import com.bralevo.gateway.protocols.json.GsonMessageDeserializer;

/**
 * Decodes and deserializes one frame, then hands the message, or what went wrong, to the
 * callback.
 */
public class SocketWorker implements Runnable {

    private final byte[] bytes;
    private final GsonMessageDeserializer deserializer;
    private final IDecoder decoder;
    private final IEventDispatcherCallback callback;

    public SocketWorker(byte[] bytes, GsonMessageDeserializer deserializer, IDecoder decoder, IEventDispatcherCallback callback) {
        this.bytes = bytes;
        this.deserializer = deserializer;
        this.decoder = decoder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Catching Throwable sends failures from decode, deserialize and messageReceived itself to
        // onThrowabe, so no failure escapes to the executor thread.
        try {
            callback.messageReceived(deserializer.deserialize(decoder.decode(bytes)));
        } catch (Throwable t) {
            callback.onThrowabe(t);
        }
    }
}
