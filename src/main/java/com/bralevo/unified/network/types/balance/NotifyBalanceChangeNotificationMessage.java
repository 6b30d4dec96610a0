package com.bralevo.unified.network.types.balance;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * Pushed by the server when some of the player's balances change.
 */
public class NotifyBalanceChangeNotificationMessage extends DataResponseMessage<BalanceChangeNotificationInfo> {
    public static final int ID = MessagesEnum.UMSGW_NotifyBalanceChangeNotification.getId();

    public NotifyBalanceChangeNotificationMessage() {
        super(ID);
    }
}
