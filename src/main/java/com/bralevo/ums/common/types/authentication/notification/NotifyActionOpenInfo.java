/*
 * Wraps the NotifyActionInfo of a UMSGW_NotifyActionOpenNotification, one layer above the two
 * bonus payloads.
 */
package com.bralevo.ums.common.types.authentication.notification;

import java.io.Serializable;

public class NotifyActionOpenInfo implements Serializable {
    private NotifyActionInfo action;

    public NotifyActionInfo getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "NotifyActionOpenInfo [action=" + action + "]";
    }
}
