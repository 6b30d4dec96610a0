/*
 * Stand-in for the game engine (headless, no drawing): prepares the resources a scene needs, reports each
 * item and the progress to the load handler, then finishes.
 */
package com.bralevo.ngm.uicore.stage.loading;

import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneLoader {

    private final Scene scene;
    private final Map<LoadableResource, LoadableResource.Preload> items = new LinkedHashMap<>();
    private final List<LoadableResource> done = new ArrayList<>();

    public SceneLoader(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    public void addResource(LoadableResource resource, LoadableResource.Preload mode) {
        items.put(resource, mode);
    }

    public void load(final SceneLoadHandler handler) {
        done.clear();
        handler.onStart(scene);
        for (final Map.Entry<LoadableResource, LoadableResource.Preload> entry : new ArrayList<>(items.entrySet())) {
            entry.getKey().prepare(new Handler<LoadableResource>() {
                @Override
                public void handle(LoadableResource item) {
                    handler.onItemProcessed(SceneLoader.this, entry.getValue(), item);
                }
            });
        }
        handler.onFinish(scene);
    }

    void itemDone(SceneLoadHandler handler, LoadableResource item) {
        if (!done.contains(item)) {
            done.add(item);
        }
        handler.onProgress(scene, done.size(), items.size());
    }

    public void unload(LoadableResource.Unload mode) {
        for (LoadableResource item : items.keySet()) {
            item.unload(mode);
        }
    }
}
