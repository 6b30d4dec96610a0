/*
 * A request message holding an optional window id, which the no-argument constructor leaves null;
 * the id passed to the superclass is a fixed number, not a MessagesEnum lookup.
 */
package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.RequestMessage;

public class LiveServerTimeRequestMessage extends RequestMessage {

    public final String windowId;

    public LiveServerTimeRequestMessage() {
        this(null);
    }

    public LiveServerTimeRequestMessage(String windowId) {
        super(23512);
        this.windowId = windowId;
    }

    @Override
    public String toString() {
        return "LiveServerTimeRequestMessage [ID=" + ID + ", windowId='" + windowId + "']";
    }
}
