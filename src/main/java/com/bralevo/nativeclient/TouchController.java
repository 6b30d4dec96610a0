package com.bralevo.nativeclient;

/**
 * Switch for touch input to the running native game. It is turned off while a game shuts down.
 */
public final class TouchController {

    private static volatile boolean enabled = true;

    private TouchController() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
