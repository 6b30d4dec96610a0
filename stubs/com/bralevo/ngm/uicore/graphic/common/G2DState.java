/*
 * Stand-in for the game engine (headless, no drawing): the drawing state (transform, stroke).
 */
package com.bralevo.ngm.uicore.graphic.common;

import com.bralevo.ngm.uicore.common.Transform2D;

public class G2DState {

    private final Transform2D transform = new Transform2D();
    private int strokeColor;
    private float strokeWidth = 1;

    public Transform2D transform() {
        return transform;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStroke(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
    }

    G2DState copy() {
        G2DState state = new G2DState();
        state.transform.set(transform);
        state.strokeColor = strokeColor;
        state.strokeWidth = strokeWidth;
        return state;
    }

    public static G2DState copyOf(G2DState state) {
        return state.copy();
    }
}
