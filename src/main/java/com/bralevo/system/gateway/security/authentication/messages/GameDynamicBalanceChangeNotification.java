/*
 * Pushed message whose data payload is a GameDynamicBalanceChangeInfo.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.security.authentication.GameDynamicBalanceChangeInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GameDynamicBalanceChangeNotification extends DataResponseMessage<GameDynamicBalanceChangeInfo> {
    /**
     * Reads MessagesEnum, so the id, 22007, is defined in one place; the constructor hands it to
     * the base class.
     */
    public static final int ID = MessagesEnum.GameDynamicBalanceChangeNotification.getId();

    public GameDynamicBalanceChangeNotification() {
        super(ID);
    }
}
