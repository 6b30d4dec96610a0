package com.bralevo.unified.login.accountcheck;

/**
 * The question asked before a Facebook login: does the player already have an account?
 */
public final class AccountCheckContract {

    private AccountCheckContract() {
    }

    /**
     * The screen that opened the question, set as its target fragment, gets the answer.
     */
    public interface TargetNavigator {

        void accountCheckYesClicked();

        void accountCheckNoClicked();
    }
}
