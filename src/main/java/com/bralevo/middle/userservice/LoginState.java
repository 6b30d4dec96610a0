/*
 * Login flow states: progress, outcome, or a step the player must take first.
 */
package com.bralevo.middle.userservice;

public enum LoginState {
    Loading,
    LoggedIn,
    LoggedOut,
    Error,
    ShowTermsAndConditions,
    NeedToResetPassword,
    ForgotPasswordSuccessResponse,
    ForceUpdate,
    GamStopSelfExcluded,
    Cancel,
    NameVerificationFail
}
