package com.bralevo.ngm.uicore.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The arguments a game is started with (e.g. "real", "language", "brand"), set by the host before
 * the game is built. A later value replaces an earlier one.
 */
public final class Project {

    private static final Map<String, String> ARGUMENTS = new ConcurrentHashMap<>();

    private Project() {
    }

    /**
     * A null value removes the argument.
     */
    public static void setArgument(String name, String value) {
        if (value == null) {
            ARGUMENTS.remove(name);
        } else {
            ARGUMENTS.put(name, value);
        }
    }

    /**
     * The value set for the name, or null.
     */
    public static String getArgument(String name) {
        return ARGUMENTS.get(name);
    }
}
