/*
 * Stand-in for the game engine (headless, no drawing): shader texts and includes by id.
 */
package com.bralevo.ngm.uicore.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Shaders {

    private static final Map<String, String> INCLUDES = new ConcurrentHashMap<>();
    private static final Map<String, String> SHADERS = new ConcurrentHashMap<>();

    private Shaders() {
    }

    public static void addInclude(String id, String text) {
        INCLUDES.put(id, text);
    }

    public static String getInclude(String id) {
        return INCLUDES.get(id);
    }

    public static void setShaderText(String id, String text) {
        SHADERS.put(id, text);
    }

    public static String getShaderText(String id) {
        return SHADERS.get(id);
    }
}
