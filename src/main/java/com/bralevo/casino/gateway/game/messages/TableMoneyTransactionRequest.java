package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

/**
 * Moves money to the game table: amount in cents and a number of free-spin bonuses.
 */
public class TableMoneyTransactionRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoTableMoneyTransactionRequest.getId();

    private long amount;
    private int freeSpinBonuses;

    public TableMoneyTransactionRequest() {
        super(ID);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setFreeSpinBonuses(int freeSpinBonuses) {
        this.freeSpinBonuses = freeSpinBonuses;
    }
}
