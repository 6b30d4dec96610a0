package com.bralevo.gateway.protocols.json;

import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.ITypeResolver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a JSON message into the class that the resolver holds for its "ID". A message of an id
 * that nobody registered comes back as null.
 */
public class GsonMessageDeserializer {

    private final ITypeResolver resolver;
    private final Gson gson = new Gson();

    public GsonMessageDeserializer(ITypeResolver resolver) {
        this.resolver = resolver;
    }

    public IMessage deserialize(String json) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        Class<? extends IMessage> type = resolver.resolve(object.get("ID").getAsInt());
        return type == null ? null : gson.fromJson(object, type);
    }
}
