package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the chat.
 */
public class OpenChatEvent {
}
