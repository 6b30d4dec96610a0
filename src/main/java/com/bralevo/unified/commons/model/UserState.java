package com.bralevo.unified.commons.model;

import java.util.Collections;
import java.util.List;

/**
 * Snapshot of the user as the screens show it: login state, whether the player has deposited, the
 * user name, the formatted total balance and the configured split balances.
 */
public class UserState {

    public final boolean isLoggedIn;
    public final boolean withDeposit;
    public final String userName;
    public final String totalBalance;
    public final List<Balance> splitBalances;

    public UserState(boolean isLoggedIn, boolean withDeposit, String userName, String totalBalance, List<Balance> splitBalances) {
        this.isLoggedIn = isLoggedIn;
        this.withDeposit = withDeposit;
        this.userName = userName;
        this.totalBalance = totalBalance;
        this.splitBalances = splitBalances != null ? splitBalances : Collections.<Balance>emptyList();
    }
}
