package com.bralevo.middle.analytics.statistics;

/**
 * Contains logic for collecting statistic.
 */
public interface Statistics {

    /**
     * Should be called when user has logged in.
     * @param username user name
     */
    void onSessionStart(String username);

    /**
     * Should be called when user has logged out.
     */
    void onSessionEnd();

    /**
     * Should be called when lobby screen has opened.
     */
    void onScreenOpened(String screenName);
}
