package com.bralevo.utils.log;

import java.util.logging.Level;

/**
 * Log of the game engine, written through java.util.logging (on Android it ends up in logcat).
 */
public final class Logger {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("ngm");

    private Logger() {
    }

    public static void debug(String message) {
        LOG.log(Level.FINE, message);
    }

    public static void error(String message) {
        LOG.log(Level.SEVERE, message);
    }
}
