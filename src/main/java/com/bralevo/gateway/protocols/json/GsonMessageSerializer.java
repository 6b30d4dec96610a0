package com.bralevo.gateway.protocols.json;

import com.bralevo.gateway.api.messages.serialization.IMessageSerializer;
import com.google.gson.Gson;

/**
 * Writes a message as one JSON object: its fields, the id among them as "ID".
 */
public class GsonMessageSerializer implements IMessageSerializer {

    private static final GsonMessageSerializer INSTANCE = new GsonMessageSerializer();

    private final Gson gson = new Gson();

    public static GsonMessageSerializer getInstance() {
        return INSTANCE;
    }

    @Override
    public String serialize(Object message) {
        return gson.toJson(message);
    }
}
