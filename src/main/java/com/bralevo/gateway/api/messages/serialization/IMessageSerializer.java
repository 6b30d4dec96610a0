/*
 * Turns a message object into text; implementations may throw any exception.
 */
package com.bralevo.gateway.api.messages.serialization;

public interface IMessageSerializer {

    String serialize(Object message) throws Exception;
}
