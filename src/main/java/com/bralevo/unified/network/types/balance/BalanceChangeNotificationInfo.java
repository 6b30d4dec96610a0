/*
 * Carries the changed balances of a balance change notification. The list starts empty, so a new
 * instance returns an empty list rather than null, and the getter hands out that same list.
 */
package com.bralevo.unified.network.types.balance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The balances that changed, one per balance type.
 */
public class BalanceChangeNotificationInfo implements Serializable {

    private List<BalanceModel> balances = new ArrayList<>();

    public List<BalanceModel> getBalances() {
        return balances;
    }

    @Override
    public String toString() {
        return "BalanceChangeNotificationInfo [balances=" + balances + "]";
    }
}
