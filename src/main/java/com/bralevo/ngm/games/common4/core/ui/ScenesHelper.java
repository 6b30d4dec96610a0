package com.bralevo.ngm.games.common4.core.ui;

import com.bralevo.ngm.games.common4.core.context.GameContext;
import com.bralevo.ngm.games.common4.core.platform.PlatformMessenger;
import com.bralevo.ngm.uicore.events.common.ProgressEvent;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.project.Scenes;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.ResourcesBatch;
import com.bralevo.ngm.uicore.stage.LoadingScene;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.stage.loading.SceneLoadHandler;
import com.bralevo.ngm.uicore.stage.loading.SceneLoader;
import com.bralevo.utils.log.Logger;

@SuppressWarnings("unchecked")
public class ScenesHelper {

    /**
     * This shortcut fulfills all preload routines and show given scene,
     * providing {@link com.bralevo.ngm.uicore.events.common.ProgressEvent} event per each item processed.
     *
     * @param scene - scene to show
     */
    public static void showWithProgressEvent(Scene scene) {
        // Each call builds a new handler, because its hasItems and failed flags and its progress
        // event belong to one load.
        scene.load(new ProgressEventSceneLoadHandler());
    }

    /**
     * This shortcut fulfills all preload routines and show scene registered for given class,
     * providing {@link com.bralevo.ngm.uicore.events.common.ProgressEvent} event per each item processed.
     *
     * @param sceneClass - class of scene to show
     */
    public static void showWithProgressEvent(Class<? extends Scene> sceneClass) {
        showWithProgressEvent(Scenes.getInstance(sceneClass));
    }

    /**
     * This shortcut fulfills all preload routines for loading scene and show it,
     * once preload routines for actual scene are over, providing
     * {@link com.bralevo.ngm.uicore.events.common.ProgressEvent} event per each item processed.
     *
     * @param sceneClass        - class of scene to show later
     * @param loadSceneClass    - loading scene to show immediately
     */
    public static void showWithProgressEvent(final Class<? extends Scene> sceneClass,
                                             Class<? extends LoadingScene> loadSceneClass) {
        // Only the loading scene is preloaded here. When that succeeds, the loading scene is
        // handed the target scene instead of being put on stage with Stage.show.
        Scenes.getInstance(loadSceneClass).load(new ProgressEventSceneLoadHandler() {
            @Override
            public void onSuccess(Scene scene) {
                ((LoadingScene) scene).show(Scenes.getInstance(sceneClass));
            }
        });
    }

    /**
     * This shortcut fulfills all preload routines for loading scene and show it,
     * once preload routines for actual scene are over, doesn't providing any events to indicate
     * loading progress.
     *
     * @param sceneClass        - class of scene to show later
     * @param loadSceneClass    - loading scene to show immediately
     */
    public static void showWithLoading(final Class<? extends Scene> sceneClass,
                                       Class<? extends LoadingScene> loadSceneClass) {
        // No load() runs here, so no ProgressEvent is fired and none of BaseSceneLoadHandler's
        // retry or failure handling applies.
        Scenes.getInstance(loadSceneClass).show(Scenes.getInstance(sceneClass));
    }

    /**
     * This shortcut fulfills all preload routines and show scene registered for given class
     *
     * @param sceneClass - class of scene to show
     */
    public static void show(Class<? extends Scene> sceneClass) {
        show(Scenes.getInstance(sceneClass));
    }

    /**
     * This shortcut fulfills all preload routines and show given scene
     *
     * @param scene - scene to show
     */
    public static void show(Scene<?> scene) {
        scene.load(new ShowScene());
    }

    /**
     * This shortcut fulfills all preload routines and add scene
     * registered for given class to current scene as an overlay
     *
     * @param sceneClass - class of scene to add as an overlay
     */
    public static void addOverlay(Class<? extends Scene> sceneClass) {
        addOverlay(Scenes.getInstance(sceneClass));
    }

    /**
     * This shortcut fulfills all preload routines
     * and add given scene to current scene as an overlay
     *
     * @param scene - scene to add as an overlay
     */
    public static void addOverlay(Scene<?> scene) {
        scene.load(new OverlayScene());
    }

    /**
     * Scans every registered descriptor and returns the first scene whose id equals the given id.
     * Returns null for a null id or when nothing matches.
     */
    public static Scene<?> getScene(String id) {
        if (id != null) {
            for (String cls : Scenes.getRegistered()) {
                Scenes.Descriptor descriptor = Scenes.getDescriptor(cls);
                if (id.equals(descriptor.getSceneId())) {
                    return Scenes.getInstance(descriptor.getSceneClass());
                }
            }
        }
        return null;
    }

    public static class ShowScene extends BaseSceneLoadHandler {

        @Override
        public void onSuccess(Scene scene) {
            Stage.show(scene);
        }
    }

    public static class OverlayScene extends BaseSceneLoadHandler {

        @Override
        public void onSuccess(Scene scene) {
            Stage.addOverlay(scene);
        }
    }

    public static class ProgressEventSceneLoadHandler extends BaseSceneLoadHandler {

        /**
         * Created in onStart and reused for every progress update, so onStart must run before
         * onProgress.
         */
        private ProgressEvent progressEvent;

        @Override
        public void onStart(Scene scene) {
            progressEvent = new ProgressEvent(scene);
        }

        @Override
        public void onProgress(Scene scene, float done, float total) {
            // Keeps the base behaviour of scheduling onSuccess once done equals total.
            super.onProgress(scene, done, total);
            progressEvent.update(done, total);
            Events.fire(progressEvent);
        }

        @Override
        public void onSuccess(Scene scene) {
            Stage.show(scene);
        }
    }

    /**
     * Shared preload handler: it retries failed items as the loading config allows, reports
     * failure at most once, and calls onSuccess when loading completes.
     */
    public static abstract class BaseSceneLoadHandler extends SceneLoadHandler {

        protected boolean hasItems, failed;

        /**
         * Batch holding the single resource being reloaded; finish() reads only its first item.
         */
        protected class Reloader extends ResourcesBatch {

            private SceneLoader loader;
            private LoadableResource.Preload mode;
            private int failedAttempts;

            @Override
            protected void finish() {
                LoadableResource item = getItems().iterator().next();
                if (hasFails()) {
                    // Counts failed reloads, not the original load. With attempts = 3, the
                    // original failure calls retry with 0 and reloads then fail at 1, 2 and 3,
                    // when the item is given up. An attempts value of 1 or less gives up after the
                    // first failed reload.
                    ++failedAttempts;
                    Logger.error("[" + BaseSceneLoadHandler.class.getSimpleName() + "] "
                            + "Failed to reload (attempt #" + failedAttempts + "): "
                            + item.getUrl());
                    if (failedAttempts >= GameContext.config().getLoading().getAttempts()) {
                        // A mandatory item fails the whole scene; a deferred one is unloaded and
                        // only logged.
                        if (isMandatory(mode)) {
                            processFailure(loader.getScene());
                        } else {
                            Logger.warn("[" + BaseSceneLoadHandler.class.getSimpleName() + "] "
                                    + "Cannot load deferred resource: " + item.getUrl());
                            item.unload();
                        }
                    } else {
                        retry(loader, mode, item, failedAttempts);
                    }
                } else {
                    Logger.info("[" + BaseSceneLoadHandler.class.getSimpleName() + "] "
                            + "Resource succesfully reloaded: " + item.getUrl());
                    // A successful reload goes back through onItemProcessed so it is counted like
                    // a first-time load.
                    BaseSceneLoadHandler.this.onItemProcessed(loader, mode, item);
                }
            }
        }

        private void retry(SceneLoader loader, LoadableResource.Preload mode, LoadableResource item, int failedAttempts) {
            // Unloaded first so the reload starts from an unloaded resource.
            item.unload();
            Reloader reloader = new Reloader();
            reloader.loader = loader;
            reloader.mode = mode;
            reloader.failedAttempts = failedAttempts;
            // The configured retry timeout becomes the batch's per-item lag before the reload.
            reloader.setPerItemLag(GameContext.config().getLoading().getRetryTimeout());
            reloader.proceed(item);
        }

        private void processFailure(Scene scene) {
            // Several mandatory items may fail, but onFailure runs only for the first; the flag is
            // never cleared here.
            if (!failed) {
                failed = true;
                onFailure(scene);
            }
        }

        /**
         * URGENT and FORCED items are mandatory; every other mode is treated as deferred.
         */
        private boolean isMandatory(LoadableResource.Preload mode) {
            return mode == LoadableResource.Preload.URGENT || mode == LoadableResource.Preload.FORCED;
        }

        @Override
        public void onItemProcessed(SceneLoader loader, LoadableResource.Preload mode, LoadableResource item) {
            // Only mandatory items set hasItems; a scene with none is completed from onFinish
            // instead.
            if (!hasItems && isMandatory(mode)) {
                hasItems = true;
            }
            if (item.hasException()) {
                Logger.error("[" + BaseSceneLoadHandler.class.getSimpleName() + "] "
                        + "Failed to load: " + item.getUrl());
                // With retry enabled, every failed item, mandatory or not, is retried from attempt
                // 0. Without it only mandatory failures reach onFailure, and failed items never
                // reach super.onItemProcessed.
                if (GameContext.config().getLoading().isRetry()) {
                    retry(loader, mode, item, 0);
                } else if (isMandatory(mode)) {
                    processFailure(loader.getScene());
                }
            } else {
                super.onItemProcessed(loader, mode, item);
            }
        }

        @Override
        public void onProgress(final Scene scene, float done, float total) {
            super.onProgress(scene, done, total);
            // Exact float equality: onSuccess is scheduled only when the loader reports done equal
            // to total.
            if (done == total) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(scene);
                    }
                };
                // onSuccess is not called inline. It goes through Project.runLater when
                // GameContext.cp() is a PlatformMessenger, otherwise through Project.runAfter with
                // zero delay.
                if (GameContext.cp() instanceof PlatformMessenger) {
                    Project.runLater(task);
                } else {
                    Project.runAfter(0, task);
                }
            }
        }

        @Override
        public void onFinish(final Scene scene) {
            super.onFinish(scene);
            if (!hasItems) {
                // in case no items were processed
                if (GameContext.cp() instanceof PlatformMessenger) {
                    // Unlike onProgress, the PlatformMessenger case calls onSuccess synchronously
                    // here.
                    onSuccess(scene);
                } else {
                    Project.runAfter(0, new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(scene);
                        }
                    });
                }
            }
        }

        /**
         * Default failure reaction, reached through processFailure at most once per handler.
         * Subclasses may override it.
         */
        public void onFailure(Scene scene) {
            Logger.error("[" + BaseSceneLoadHandler.class.getSimpleName() + "] "
                    + "Failed to load resources");

            GameContext.cp().sendGameErrorNotification(true);
        }

        public abstract void onSuccess(Scene scene);
    }
}
