package com.bralevo.unified.commons.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Balances of the logged-in user keyed by balance type (e.g. "casino_gaming_balance"), their
 * currency, and the game and table balances in cents.
 */
public class BalanceInfo {

    private final Map<String, Balance> balances = new LinkedHashMap<>();
    private String currencyId;
    private long gameBalance;
    private long tableBalance;

    /**
     * The live map; callers may clear it.
     */
    public Map<String, Balance> getBalances() {
        return balances;
    }

    public void setBalance(String balanceType, Balance balance) {
        balances.put(balanceType, balance);
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public long getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(long gameBalance) {
        this.gameBalance = gameBalance;
    }

    public long getTableBalance() {
        return tableBalance;
    }

    public void setTableBalance(long tableBalance) {
        this.tableBalance = tableBalance;
    }
}
