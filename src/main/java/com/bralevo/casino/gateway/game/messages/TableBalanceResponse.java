/*
 * Response message type whose payload is a TableBalanceInfo, holding a balance and an optional
 * free-spins count; only the ID is set here.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.TableBalanceInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class TableBalanceResponse extends DataResponseMessage<TableBalanceInfo> {
    public static final int ID = MessagesEnumCasino.CasinoTableBalanceResponse.getId();

    public TableBalanceResponse() {
        super(ID);
    }
}
