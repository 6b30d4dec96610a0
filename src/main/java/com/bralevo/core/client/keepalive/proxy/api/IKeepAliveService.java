package com.bralevo.core.client.keepalive.proxy.api;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.gateway.api.messages.PingMessage;
import com.bralevo.gateway.api.messages.PongMessage;
import com.bralevo.gateway.api.messages.ServerPingMessage;

/**
 * Keeps the gateway connection alive: answers the gateway's pings and pings it when it is silent.
 */
@ResolverTypes(messages = {
        ServerPingMessage.class,
        PingMessage.class,
        PongMessage.class
})
public interface IKeepAliveService extends IService {

    @RequestPOJO(PingMessage.class)
    void ping();

    @RequestPOJO(PongMessage.class)
    void pong();
}
