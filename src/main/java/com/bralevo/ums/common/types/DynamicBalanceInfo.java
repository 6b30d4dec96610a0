/*
 * Pairs a balance type string with its amount as an OGPMoneyInfo and forms one entry of
 * DynamicBalancesInfo. No constructor or setter here assigns either field.
 */
package com.bralevo.ums.common.types;

import com.bralevo.system.common.types.galaxy.OGPMoneyInfo;
import java.io.Serializable;

public class DynamicBalanceInfo implements Serializable {
    private String balanceType;
    private OGPMoneyInfo balance;

    public String getBalanceType() {
        return balanceType;
    }

    public OGPMoneyInfo getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "DynamicBalanceInfo [balanceType=" + balanceType + ", balance=" + balance + "]";
    }
}
