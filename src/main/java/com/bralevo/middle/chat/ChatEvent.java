package com.bralevo.middle.chat;

/**
 * What the chat web page reports through its JavaScript interface.
 */
public enum ChatEvent {
    INITIALIZED,
    HIDDEN,
    CLOSED
}
