/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar,
 * added by the Android build's desugaring step, not served by any registry): on the JVM the
 * Throwable does the work itself.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
