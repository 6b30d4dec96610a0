package com.bralevo.core.client.socket;

/**
 * Turns the bytes of one frame into the text that the deserializer reads.
 */
public interface IDecoder {

    String decode(byte[] bytes) throws Exception;
}
