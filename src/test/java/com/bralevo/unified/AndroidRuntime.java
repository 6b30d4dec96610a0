package com.bralevo.unified;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The default uncaught exception handler that Android's runtime gives every app process before the
 * app starts (RuntimeInit): it logs the thread's fatal exception. Handlers that the app or its
 * libraries install chain to it (rxjava2-debug calls the handler it found, so it needs one). The JVM
 * has none; Robolectric calls this before it creates the application of each test (registered in
 * META-INF/services).
 */
public class AndroidRuntime implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
        });
    }
}
