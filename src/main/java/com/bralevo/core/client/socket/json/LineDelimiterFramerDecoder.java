/*
 * Reads the socket's input one byte at a time until '\n' and drops every '\r' anywhere in the
 * line, so "ab\r\n" yields the bytes "ab". Each line is handed to a SocketWorker on the executor,
 * so with several threads the callbacks can run in a different order than the lines arrived.
 */
package com.bralevo.core.client.socket.json;

import com.bralevo.core.client.socket.IDecoder;
import com.bralevo.core.client.socket.IEventDispatcherCallback;
import com.bralevo.core.client.socket.IFramer;
import com.bralevo.core.client.socket.SocketWorker;
import com.bralevo.gateway.protocols.json.GsonMessageDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * One message per line: reads up to the next line break and hands the line to a SocketWorker on
 * the executor.
 */
public class LineDelimiterFramerDecoder implements IFramer {

    protected final Executor executor;
    protected final IDecoder decoder;
    protected final GsonMessageDeserializer deserializer;

    public LineDelimiterFramerDecoder(Executor executor, IDecoder decoder, GsonMessageDeserializer deserializer) {
        this.executor = executor;
        this.decoder = decoder;
        this.deserializer = deserializer;
    }

    @Override
    public boolean frame(InputStream stream, IEventDispatcherCallback callback) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            // Blocks on the stream until a line break or the end of the stream.
            while ((b = stream.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            // Only the end of the stream with nothing read returns false. A last line without '\n'
            // is still dispatched, and a blank line between two breaks is dispatched as empty
            // bytes.
            if (b == -1 && line.size() == 0) {
                return false;
            }
        } catch (IOException e) {
            // The IOException becomes unchecked, so the caller of frame sees read failures as a
            // RuntimeException.
            throw new RuntimeException("Failed to read message from stream ", e);
        }
        executor.execute(new SocketWorker(line.toByteArray(), deserializer, decoder, callback));
        return true;
    }
}
