package com.bralevo.unified.commons.dialogs;

/**
 * Told by the message view when a message appears on screen and when it goes away.
 */
public interface MessageLifecycleListener {

    void onMessageResumed();

    void onMessagePaused();
}
