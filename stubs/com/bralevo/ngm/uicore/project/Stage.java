/*
 * Stand-in for the game engine (headless, no drawing): the stage: the current scene, the overlays over it
 * and a backstage, and the stage size (the size of window 0).
 */
package com.bralevo.ngm.uicore.project;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.platform.device.Window;
import com.bralevo.ngm.uicore.stage.Scene;

import java.util.ArrayList;
import java.util.List;

public final class Stage {

    private static Scene current;
    private static Scene backstage;
    private static final List<Scene> OVERLAYS = new ArrayList<>();
    private static int width = 1280;
    private static int height = 720;
    private static boolean fullScreen;
    private static int paintRequests;

    private Stage() {
    }

    public static Scene getCurrentScene() {
        return current;
    }

    public static Scene getBackstage() {
        return backstage;
    }

    public static void setBackstage(Scene scene) {
        backstage = scene;
    }

    public static List<Scene> getOverlays() {
        return new ArrayList<>(OVERLAYS);
    }

    /**
     * Takes the current scene off the stage and puts the scene on it.
     */
    public static void show(Scene scene) {
        if (current == scene) {
            return;
        }
        if (current != null && current.isActive()) {
            current.removeFromStage();
        }
        current = scene;
        if (scene != null) {
            scene.addToStage();
        }
    }

    public static void addOverlay(Scene scene) {
        if (scene != null && !OVERLAYS.contains(scene)) {
            OVERLAYS.add(scene);
            scene.addToStage();
        }
    }

    public static void removeOverlay(Scene scene) {
        if (OVERLAYS.remove(scene) && scene.isActive()) {
            scene.removeFromStage();
        }
    }

    /**
     * 0 for the current scene, 1 and up for the overlays in order, -1 for a scene not on stage.
     */
    public static int indexOf(Scene scene) {
        if (scene == null) {
            return -1;
        }
        if (scene == current) {
            return 0;
        }
        int idx = OVERLAYS.indexOf(scene);
        return idx < 0 ? -1 : idx + 1;
    }

    public static int width() {
        return width;
    }

    public static int height() {
        return height;
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
        Window.get(0).windowSizeProperty().set(w, h);
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean value) {
        fullScreen = value;
    }

    public static void requestPaint() {
        paintRequests++;
    }

    public static int getPaintRequests() {
        return paintRequests;
    }

    public static void requestForceUpdate() {
        for (Scene scene : scenes()) {
            scene.forceUpdate();
        }
    }

    /**
     * Paints the current scene and then the overlays.
     */
    public static void paint(G2D g2d) {
        for (Scene scene : scenes()) {
            scene.paint(g2d, Project.clock());
        }
    }

    private static List<Scene> scenes() {
        List<Scene> scenes = new ArrayList<>();
        if (current != null) {
            scenes.add(current);
        }
        scenes.addAll(OVERLAYS);
        return scenes;
    }
}
