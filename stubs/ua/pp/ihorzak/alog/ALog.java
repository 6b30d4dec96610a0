/*
 * Stand-in for the ALog library (ua.pp.ihorzak:alog, not served by Maven Central): formats the
 * message with its arguments and writes it to android.util.Log while logging is enabled.
 */
package ua.pp.ihorzak.alog;

import android.util.Log;

public final class ALog {

    private static ALogConfiguration configuration = ALogConfiguration.builder().build();

    private ALog() {
    }

    public static void initialize(ALogConfiguration config) {
        configuration = config;
    }

    public static void v(String tag, Throwable tr, String msg, Object... params) {
        log(Log.VERBOSE, tag, tr, msg, params);
    }

    public static void d(String tag, Throwable tr, String msg, Object... params) {
        log(Log.DEBUG, tag, tr, msg, params);
    }

    public static void i(String tag, Throwable tr, String msg, Object... params) {
        log(Log.INFO, tag, tr, msg, params);
    }

    public static void w(String tag, Throwable tr, String msg, Object... params) {
        log(Log.WARN, tag, tr, msg, params);
    }

    public static void e(String tag, Throwable tr, String msg, Object... params) {
        log(Log.ERROR, tag, tr, msg, params);
    }

    public static void wtf(String tag, Throwable tr, String msg, Object... params) {
        log(Log.ASSERT, tag, tr, msg, params);
    }

    private static void log(int priority, String tag, Throwable tr, String msg, Object... params) {
        if (!configuration.enabled) {
            return;
        }
        String text = msg == null ? "" : (params == null || params.length == 0 ? msg : String.format(msg, params));
        if (configuration.threadPrefixEnabled) {
            text = "[" + Thread.currentThread().getName() + "] " + text;
        }
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? configuration.tag : tag, text);
    }
}
