package com.bralevo.unified.html.platform;

/**
 * One parsed message of an HTML game, run against the client platform that handles it.
 */
public interface ClientPlatformMessage {

    void execute(ClientPlatform platform);
}
