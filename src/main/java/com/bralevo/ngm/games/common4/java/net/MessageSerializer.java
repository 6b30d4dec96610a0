package com.bralevo.ngm.games.common4.java.net;

import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.gateway.protocols.json.GsonMessageDeserializer;
import com.bralevo.gateway.protocols.json.GsonMessageSerializer;

/**
 * Converts the game's gateway messages to and from their JSON form, the way the gateway connection
 * writes and reads them. Incoming messages are read into the class the resolver holds for their id.
 */
public class MessageSerializer {

    private final GsonMessageDeserializer deserializer;

    public MessageSerializer(ITypeResolver resolver) {
        this.deserializer = new GsonMessageDeserializer(resolver);
    }

    public String serialize(IMessage message) {
        return GsonMessageSerializer.getInstance().serialize(message);
    }

    /**
     * Null for a message whose id has no registered class.
     */
    public IMessage deserialize(String json) {
        return deserializer.deserialize(json);
    }
}
