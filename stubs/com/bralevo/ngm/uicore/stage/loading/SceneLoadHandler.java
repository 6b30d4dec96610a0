/*
 * Stand-in for the game engine (headless, no drawing): told about a scene's loading; on finish it hands
 * the scene to its load handler.
 */
package com.bralevo.ngm.uicore.stage.loading;

import com.bralevo.ngm.uicore.common.LoadHandler;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.stage.Scene;

public class SceneLoadHandler {

    public static final SceneLoadHandler SHOW = new SceneLoadHandler(new LoadHandler<Scene>() {
        @Override
        public void onLoad(Scene scene) {
            Stage.show(scene);
        }
    });

    public static final SceneLoadHandler OVERLAY = new SceneLoadHandler(new LoadHandler<Scene>() {
        @Override
        public void onLoad(Scene scene) {
            Stage.addOverlay(scene);
        }
    });

    private final LoadHandler<Scene> handler;

    public SceneLoadHandler() {
        this(null);
    }

    public SceneLoadHandler(LoadHandler<Scene> handler) {
        this.handler = handler;
    }

    public void onStart(Scene scene) {
    }

    public void onItemProcessed(SceneLoader loader, LoadableResource.Preload mode, LoadableResource item) {
        loader.itemDone(this, item);
    }

    public void onProgress(Scene scene, float done, float total) {
    }

    public void onFinish(Scene scene) {
        if (handler != null) {
            handler.onLoad(scene);
        }
    }
}
