/*
 * Response message type carrying a TableMoneyTransactionInfo payload, whose single field is
 * lastRopCode; the constructor sets nothing but the message ID.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.TableMoneyTransactionInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class TableMoneyTransactionResponse extends DataResponseMessage<TableMoneyTransactionInfo> {
    public static final int ID = MessagesEnumCasino.CasinoTableMoneyTransactionResponse.getId();

    public TableMoneyTransactionResponse() {
        super(ID);
    }
}
