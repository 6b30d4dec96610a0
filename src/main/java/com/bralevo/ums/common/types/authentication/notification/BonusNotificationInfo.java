/*
 * Holds the dialog id and message text of a bonus notification, with getters only.
 * NotifyActionInfo holds two of these.
 */
package com.bralevo.ums.common.types.authentication.notification;

import java.io.Serializable;

public class BonusNotificationInfo implements Serializable {
    private String dialogId;
    private String message;

    public String getDialogId() {
        return dialogId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BonusNotificationInfo [dialogId=" + dialogId + ", message=" + message + "]";
    }
}
