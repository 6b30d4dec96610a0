/*
 * Stand-in for the game engine (headless, no drawing): the 2D drawing context. It keeps its state
 * stack; the draw calls draw nothing.
 */
package com.bralevo.ngm.uicore.graphic;

import com.bralevo.ngm.uicore.common.Transform2D;
import com.bralevo.ngm.uicore.graphic.common.G2DState;

import java.util.ArrayDeque;
import java.util.Deque;

import playn.core.Image;

public class G2D {

    private static boolean drawImages = true;

    private final Deque<G2DState> stack = new ArrayDeque<>();
    private G2DState state = new G2DState();

    /**
     * No surfaces headless.
     */
    public static boolean isSurfaceSupported() {
        return false;
    }

    public static void disableImages(boolean disable) {
        drawImages = !disable;
    }

    public static boolean isDrawImages() {
        return drawImages;
    }

    public G2DState getState() {
        return state;
    }

    public G2DState save() {
        stack.push(state);
        state = G2DState.copyOf(state);
        return state;
    }

    public void restore() {
        if (!stack.isEmpty()) {
            state = stack.pop();
        }
    }

    public Transform2D getTransform() {
        return state.transform();
    }

    public void drawImage(Image image, float x, float y) {
    }

    public void strokeRect(float x, float y, float width, float height) {
    }

    public void fillRect(float x, float y, float width, float height) {
    }
}
