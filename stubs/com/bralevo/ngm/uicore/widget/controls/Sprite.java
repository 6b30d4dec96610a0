/*
 * Stand-in for the game engine (headless, no drawing): a frame animation's widget: frame count and the
 * current frame.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.widget.Widget;

public class Sprite extends Widget {

    private int framesCount;
    private int currentFrame;

    public Sprite() {
    }

    public Sprite(int framesCount) {
        this.framesCount = framesCount;
    }

    public int getFramesCount() {
        return framesCount;
    }

    public void setFramesCount(int framesCount) {
        this.framesCount = framesCount;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        currentFrame = frame;
    }
}
