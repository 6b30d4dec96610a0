/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics, not served by any registry): the
 * kit that LobbyApplication gives to Fabric.with. It installs no crash handler and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
