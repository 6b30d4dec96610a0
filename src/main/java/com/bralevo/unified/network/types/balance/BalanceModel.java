package com.bralevo.unified.network.types.balance;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One balance of the player: its type (e.g. "casino_gaming_balance") and the money in it.
 */
public class BalanceModel implements Serializable {

    private String balanceType;
    private Money balance;

    public String getBalanceType() {
        return balanceType;
    }

    public Money getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "BalanceModel [balanceType=" + balanceType + ", balance=" + balance + "]";
    }

    /**
     * An amount in currency units (not cents) and its currency code.
     */
    public static class Money implements Serializable {

        private BigDecimal amount;
        private String currencyCode;

        public BigDecimal getAmount() {
            return amount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        @Override
        public String toString() {
            return "Money [amount=" + amount + ", currencyCode=" + currencyCode + "]";
        }
    }
}
