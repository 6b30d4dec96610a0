/*
 * Names, by action id, the action reported in a UMSGW_NotifyActionClosedNotification. The id has a
 * getter but no setter.
 */
package com.bralevo.ums.common.types.authentication.notification;

import java.io.Serializable;

public class NotifyActionClosedInfo implements Serializable {
    private String actionId;

    public String getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return "NotifyActionClosedInfo [actionId=" + actionId + "]";
    }
}
