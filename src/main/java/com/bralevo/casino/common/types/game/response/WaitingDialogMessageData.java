/*
 * Serializable record of one dialog message: id, text and display type. Its fields match
 * WaitingAlertData's, yet as a separate type the two don't mix in typed lists.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

public class WaitingDialogMessageData implements Serializable {
    private String messageId;
    private String message;
    private String displayType;

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplayType() {
        return displayType;
    }

    @Override
    public String toString() {
        return "WaitingDialogMessageData [messageId=" + messageId + ", message=" + message + ", displayType="
                + displayType + "]";
    }
}
