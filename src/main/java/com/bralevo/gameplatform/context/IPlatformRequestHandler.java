package com.bralevo.gameplatform.context;

/**
 * Lets platform features listen for requests the game sends, by request classifier.
 */
public interface IPlatformRequestHandler {

    void addHandler(String classifier, ResponseCallback callback);

    void removeHandler(String classifier, ResponseCallback callback);
}
