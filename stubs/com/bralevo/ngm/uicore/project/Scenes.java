/*
 * Stand-in for the game engine (headless, no drawing): the scene classes of the game, each with its
 * scene id; one instance per class.
 */
package com.bralevo.ngm.uicore.project;

import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.utils.reflection.Reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Scenes {

    public static class Descriptor {

        private final Class<? extends Scene> sceneClass;
        private final String sceneId;

        public Descriptor(Class<? extends Scene> sceneClass, String sceneId) {
            this.sceneClass = sceneClass;
            this.sceneId = sceneId;
        }

        public Class<? extends Scene> getSceneClass() {
            return sceneClass;
        }

        public String getSceneId() {
            return sceneId;
        }
    }

    private static final Map<String, Descriptor> DESCRIPTORS = new LinkedHashMap<>();
    private static final Map<Class<?>, Scene> INSTANCES = new HashMap<>();

    private Scenes() {
    }

    public static void register(Class<? extends Scene> sceneClass, String sceneId) {
        DESCRIPTORS.put(sceneClass.getName(), new Descriptor(sceneClass, sceneId));
    }

    public static Collection<String> getRegistered() {
        return new ArrayList<>(DESCRIPTORS.keySet());
    }

    public static Descriptor getDescriptor(String className) {
        return DESCRIPTORS.get(className);
    }

    /**
     * The one instance of the class, made on first use; a registered scene id is set on it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Scene> T getInstance(Class<T> sceneClass) {
        Scene scene = INSTANCES.get(sceneClass);
        if (scene == null) {
            scene = Reflection.newInstance(sceneClass);
            Descriptor descriptor = DESCRIPTORS.get(sceneClass.getName());
            if (descriptor != null && descriptor.getSceneId() != null) {
                scene.setId(descriptor.getSceneId());
            }
            INSTANCES.put(sceneClass, scene);
        }
        return (T) scene;
    }
}
