/*
 * Stand-in for the game engine (headless, no drawing): a named log, made by Logger.getLogger.
 */
package com.bralevo.utils.log;

public interface Log {

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable cause);
}
