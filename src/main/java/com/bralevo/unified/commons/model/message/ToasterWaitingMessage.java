package com.bralevo.unified.commons.model.message;

import java.util.ArrayList;

/**
 * The toaster messages of one waiting-messages reply, each as its JSON text.
 */
public class ToasterWaitingMessage implements Message {

    private final ArrayList<String> toasterWaitingMessages;

    public ToasterWaitingMessage(ArrayList<String> toasterWaitingMessages) {
        this.toasterWaitingMessages = toasterWaitingMessages;
    }

    public ArrayList<String> getToasterWaitingMessages() {
        return toasterWaitingMessages;
    }
}
