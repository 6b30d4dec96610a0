package com.bralevo.ngm.games.common4.core.context;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.ngm.games.common4.java.net.MessageSerializer;

/**
 * The network manager the game sends its requests through and the serializer of its messages,
 * both set by the host before the game is built.
 */
public final class Network {

    private static volatile INetworkManager manager;
    private static volatile MessageSerializer messageSerializer;

    private Network() {
    }

    public static INetworkManager getManager() {
        return manager;
    }

    public static void setManager(INetworkManager networkManager) {
        manager = networkManager;
    }

    public static MessageSerializer getMessageSerializer() {
        return messageSerializer;
    }

    public static void setMessageSerializer(MessageSerializer serializer) {
        messageSerializer = serializer;
    }
}
