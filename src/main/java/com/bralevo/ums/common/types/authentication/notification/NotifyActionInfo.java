/*
 * Groups the two bonus notification payloads of an opened action, which are reached through
 * NotifyActionOpenInfo.getAction(). Nothing here assigns either field, and toString prints each
 * through BonusNotificationInfo.toString, or as "null" when it is unset.
 */
package com.bralevo.ums.common.types.authentication.notification;

import java.io.Serializable;

public class NotifyActionInfo implements Serializable {
    private BonusNotificationInfo bonusNotificationInfo;
    private BonusNotificationInfo bonusNoConfirmationNotificationInfo;

    public BonusNotificationInfo getBonusNotificationInfo() {
        return bonusNotificationInfo;
    }

    public BonusNotificationInfo getBonusNoConfirmationNotificationInfo() {
        return bonusNoConfirmationNotificationInfo;
    }

    @Override
    public String toString() {
        return "NotifyActionInfo [bonusNotificationInfo=" + bonusNotificationInfo
                + ", bonusNoConfirmationNotificationInfo=" + bonusNoConfirmationNotificationInfo + "]";
    }
}
