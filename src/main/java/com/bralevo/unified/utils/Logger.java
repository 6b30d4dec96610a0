package com.bralevo.unified.utils;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ua.pp.ihorzak.alog.ALog;
import ua.pp.ihorzak.alog.ALogConfiguration;

@SuppressWarnings({"unused", "SameParameterValue"})
public final class Logger {

    // These values match the android.util.Log priorities, where ASSERT is 7. A higher number means
    // more severe.
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int WTF = 7;
    // NONE is above every level, so as a threshold it would let nothing through isLoggableLevel.
    public static final int NONE = 8;
    private static final String DEFAULT_TAG = "Logger";
    // Nothing in this class changes the threshold, so every level passes isLoggableLevel.
    private static int logLevel = VERBOSE;
    private static String defaultTag = DEFAULT_TAG;

    private Logger() {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Initializes the logging.
     *
     * @param tag   - the default tag for logging calls.
     * @param debug - if set to <code>false</code>, logging is disabled.
     */
    public static void init(String tag, boolean debug) {
        ALogConfiguration logConfig = ALogConfiguration.builder().enabled(debug).threadPrefixEnabled(true).tag(tag).build();
        ALog.initialize(logConfig);
    }

    /**
     * Send a trace message with default tag.
     *
     * @param msg Message to output
     */
    public static void v(String msg) {
        // The one-argument variants skip the isLoggableLevel check that the tagged ones make. With
        // the fixed threshold, both log the same.
        log(null, VERBOSE, msg, null);
    }

    /**
     * Send a debug message with default tag.
     *
     * @param msg Message to output
     */
    public static void d(String msg) {
        log(null, DEBUG, msg, null);
    }

    /**
     * Send a info message with default tag.
     *
     * @param msg Message to output
     */
    public static void i(String msg) {
        log(null, INFO, msg, null);
    }

    /**
     * Send a warn message with default tag.
     *
     * @param msg Message to output
     */
    public static void w(String msg) {
        log(null, WARN, msg, null);
    }

    /**
     * Send a error message with default tag.
     *
     * @param msg Message to output
     */
    public static void e(String msg) {
        log(null, ERROR, msg, null);
    }

    /**
     * Send a error message with default tag.
     *
     * @param t an exception to log
     */
    public static void e(Throwable t) {
        // The message is null, so only the throwable is passed.
        log(null, ERROR, null, t);
    }

    /**
     * Send a wtf message with default tag.
     *
     * @param msg Message to output
     */
    public static void wtf(String msg) {
        log(null, WTF, msg, null);
    }

    /**
     * Send a verbose message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     */
    public static void v(String tag, String msg) {
        log(tag, VERBOSE, msg, null);
    }

    /**
     * Send a debug message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     */
    public static void d(String tag, String msg) {
        log(tag, DEBUG, msg, null);
    }

    /**
     * Send a info message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     */
    public static void i(String tag, String msg) {
        if (isLoggableLevel(INFO)) {
            log(tag, INFO, msg, null);
        }
    }

    /**
     * Send a warn message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     */
    public static void w(String tag, String msg) {
        if (isLoggableLevel(WARN)) {
            log(tag, WARN, msg, null);
        }
    }

    /**
     * Send a error message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     */
    public static void e(String tag, String msg) {
        if (isLoggableLevel(ERROR)) {
            log(tag, ERROR, msg, null);
        }
    }

    /**
     * Send a error message.
     *
     * @param msg  Message to output
     * @param tr an exception to log
     */
    public static void e(String msg, Throwable tr) {
        // null is passed as the tag, so the default tag applies.
        if (isLoggableLevel(ERROR)) {
            log(null, ERROR, msg, tr);
        }
    }

    /**
     * Send a warn message.
     *
     * @param tr an exception to log
     * @param msg  Message to output
     */
    public static void w(Throwable tr, String msg) {
        if (isLoggableLevel(WARN)) {
            log(null, WARN, msg, tr);
        }
    }

    /**
     * Send a verbose message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     * @param tr an exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (isLoggableLevel(VERBOSE)) {
            // The cast passes params as null. Calls without it get an empty array instead.
            log(tag, VERBOSE, msg, tr, (Object[]) null);
        }
    }

    /**
     * Send a debug message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     * @param tr an exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggableLevel(DEBUG)) {
            log(tag, DEBUG, msg, tr, (Object[]) null);
        }
    }

    /**
     * Send a info message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     * @param tr an exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (isLoggableLevel(INFO)) {
            log(tag, INFO, msg, tr, (Object[]) null);
        }
    }

    /**
     * Send a warn message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     * @param tr an exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggableLevel(WARN)) {
            log(tag, WARN, msg, tr, (Object[]) null);
        }
    }

    /**
     * Send a error message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param msg Message to output
     * @param tr an exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggableLevel(ERROR)) {
            log(tag, ERROR, msg, tr, (Object[]) null);
        }
    }

    // A message passes when its level is at or above the threshold. For example, a threshold of
    // WARN (5) passes WARN, ERROR and WTF.
    private static boolean isLoggableLevel(int logLevel) {
        return logLevel >= Logger.logLevel;
    }

    /**
     * Low-level logging call.
     *
     * @param tag    The tag of the log message.
     * @param prio   The priority of the log message.
     * @param msg    Message to output
     * @param tr     an exception to log
     * @param params variable arguments to format message.
     */
    private static void log(String tag, int prio, String msg, Throwable tr, Object... params) {
        // Any other value, NONE included, logs nothing.
        switch (prio) {
            case VERBOSE: {
                ALog.v(tag, tr, msg, params);
                break;
            }
            case DEBUG: {
                ALog.d(tag, tr, msg, params);
                break;
            }
            case INFO: {
                ALog.i(tag, tr, msg, params);
                break;
            }
            case WARN: {
                ALog.w(tag, tr, msg, params);
                break;
            }
            case ERROR: {
                ALog.e(tag, tr, msg, params);
                break;
            }
            case WTF: {
                // WTF messages go out through ALog.wtf, at assert level.
                ALog.wtf(tag, tr, msg, params);
                break;
            }
        }
    }

    // This lists the levels a message can have, and NONE is not one of them. SOURCE retention
    // keeps it out of the compiled classes.
    @IntDef({VERBOSE, DEBUG, INFO, WARN, ERROR, WTF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }
}
