/*
 * Sends all engine logging to one java.util.logging logger named "ngm", mapping debug, info, warn
 * and error to FINE, INFO, WARNING and SEVERE. getLogger wraps these static methods in a Log that
 * adds a bracketed class name to each message.
 */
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
        // FINE is below the default INFO level of java.util.logging, so these messages are
        // filtered out unless the level is lowered.
        LOG.log(Level.FINE, message);
    }

    public static void error(String message) {
        LOG.log(Level.SEVERE, message);
    }

    public static void error(String message, Throwable cause) {
        LOG.log(Level.SEVERE, message, cause);
    }

    public static void info(String message) {
        LOG.log(Level.INFO, message);
    }

    public static void warn(String message) {
        LOG.log(Level.WARNING, message);
    }

    /**
     * A log whose messages start with the simple name of the class.
     */
    public static Log getLogger(Class<?> type) {
        // The prefix is built once for each getLogger call. For class Foo it is "[Foo] ", so the
        // message "ready" is logged as "[Foo] ready".
        final String prefix = "[" + type.getSimpleName() + "] ";
        return new Log() {
            @Override
            public void debug(String message) {
                Logger.debug(prefix + message);
            }

            @Override
            public void info(String message) {
                Logger.info(prefix + message);
            }

            @Override
            public void warn(String message) {
                Logger.warn(prefix + message);
            }

            @Override
            public void error(String message) {
                Logger.error(prefix + message);
            }

            @Override
            public void error(String message, Throwable cause) {
                Logger.error(prefix + message, cause);
            }
        };
    }
}
