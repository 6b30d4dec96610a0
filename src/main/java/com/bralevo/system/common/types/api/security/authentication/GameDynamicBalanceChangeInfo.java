/*
 * Payload of the game dynamic balance change notification: balance in cents, currency and balance
 * type.
 */
package com.bralevo.system.common.types.api.security.authentication;

import java.io.Serializable;

public class GameDynamicBalanceChangeInfo implements Serializable {
    /**
     * Boxed fields stay null when no value was filled in, unlike a primitive 0.
     */
    private Long balanceInCents;
    private String currency;
    private Integer typeBalance;

    public Long getBalanceInCents() {
        return balanceInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getTypeBalance() {
        return typeBalance;
    }

    @Override
    public String toString() {
        return "GameDynamicBalanceChangeInfo [balanceInCents=" + balanceInCents + ", currency=" + currency
                + ", typeBalance=" + typeBalance + "]";
    }
}
