/*
 * Stand-in for com.otherlevels.android.sdk.Options (OtherLevels push SDK, not served by any
 * registry): the settings given to OtherLevels.init.
 */
package com.otherlevels.android.sdk;

public class Options {

    public String appKey;
    public Class<?> notificationActivity;
}
