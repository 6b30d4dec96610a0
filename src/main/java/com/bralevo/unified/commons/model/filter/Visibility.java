package com.bralevo.unified.commons.model.filter;

/**
 * Which users may see an item. The constant names are the config values.
 */
public enum Visibility {
    all,
    loggedIn,
    loggedOut,
    loggedInWithDeposit
}
