package com.bralevo.utils.reflection;

/**
 * Class lookup of the game engine. The host installs a Helper when classes come from a loader other
 * than the engine's own, e.g. the class loader of a game module on Android.
 */
public final class Reflection {

    /**
     * Finds classes by name for the engine.
     */
    public interface Helper {

        Class<?> forName(String className) throws ClassNotFoundException;
    }

    private static volatile Helper helper;

    private Reflection() {
    }

    public static void setHelper(Helper helper) {
        Reflection.helper = helper;
    }

    /**
     * Without a helper the engine's own class loader is asked.
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        Helper current = helper;
        return current != null ? current.forName(className) : Class.forName(className);
    }
}
