/*
 * Reply payload carrying one code string, lastRopCode, exposed by a getter and printed before the
 * inherited fields in toString.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class TableMoneyTransactionInfo extends AbstractCasinoGameInfo {
    private String lastRopCode;

    public String getLastRopCode() {
        return lastRopCode;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "TableMoneyTransactionInfo [lastRopCode=" + lastRopCode + ", " + super.toString() + "]";
    }
}
