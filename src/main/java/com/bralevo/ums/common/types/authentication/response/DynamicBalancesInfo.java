/*
 * Payload of UMSGW_DynamicBalancesNotification. getBalances returns the stored list itself rather
 * than a copy, so a caller that changes it changes this object.
 */
package com.bralevo.ums.common.types.authentication.response;

import com.bralevo.ums.common.types.DynamicBalanceInfo;
import java.io.Serializable;
import java.util.List;

public class DynamicBalancesInfo implements Serializable {
    private List<DynamicBalanceInfo> balances;

    public List<DynamicBalanceInfo> getBalances() {
        return balances;
    }

    @Override
    public String toString() {
        return "DynamicBalancesInfo [balances=" + balances + "]";
    }
}
