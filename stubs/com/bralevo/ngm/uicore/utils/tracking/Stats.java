/*
 * Stand-in for the game engine (headless, no drawing): switches paint statistics on and off.
 */
package com.bralevo.ngm.uicore.utils.tracking;

public final class Stats {

    private static boolean active;
    private static int resets;

    private Stats() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(boolean value) {
        active = value;
    }

    public static void reset() {
        resets++;
    }
}
