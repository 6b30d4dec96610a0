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

    /**
     * A new instance made by the public no-argument constructor, as the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<?> type) {
        try {
            return (T) type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + type.getName(), e);
        }
    }

    public static String simpleName(Class<?> type) {
        return type.getSimpleName();
    }
}
