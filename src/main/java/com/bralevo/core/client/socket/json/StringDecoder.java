/*
 * Decodes a frame as UTF-8; malformed bytes become replacement characters instead of raising an
 * error.
 */
package com.bralevo.core.client.socket.json;

import com.bralevo.core.client.socket.IDecoder;

import java.nio.charset.StandardCharsets;

public class StringDecoder implements IDecoder {

    @Override
    public String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
