package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.IMessage;

/**
 * A handler that event managers call once, for the next message of its class only.
 */
public interface IDisposableEventHandler<T extends IMessage> extends IEventHandler<T> {
}
