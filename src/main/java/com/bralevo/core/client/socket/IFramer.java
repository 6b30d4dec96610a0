package com.bralevo.core.client.socket;

import java.io.InputStream;

/**
 * Cuts the socket's input into messages and hands each to the callback.
 */
public interface IFramer {

    /**
     * Returns false when no frame was read, so the caller can wait before the next try.
     */
    boolean frame(InputStream stream, IEventDispatcherCallback callback);
}
