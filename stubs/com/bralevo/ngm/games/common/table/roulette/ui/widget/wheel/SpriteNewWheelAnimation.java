/*
 * Stand-in for the game framework (headless, no drawing): steps the sprite wheel's frames with time
 * (frameSpeed frames per millisecond): the fall frames, then the lay frames in a loop; the fall
 * handler runs once, when the lay frames begin.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

import com.bralevo.ngm.uicore.animation.Animation;

import java.util.List;

public class SpriteNewWheelAnimation extends Animation {

    private final float frameSpeed;
    private Runnable onBallFallHandler;
    private boolean ballLaying;
    private List<IWheelFrame> ballFallFrames;
    private List<IWheelFrame> ballLayFrames;
    private int currentFrame;
    private int currentPocketsFrame;
    private float prevTime;

    public SpriteNewWheelAnimation(float frameSpeed) {
        this.frameSpeed = frameSpeed;
    }

    public void setup(Runnable onBallFallHandler, boolean ballLaying, List<IWheelFrame> ballFallFrames, List<IWheelFrame> ballLayFrames) {
        this.onBallFallHandler = onBallFallHandler;
        this.ballLaying = ballLaying;
        this.ballFallFrames = ballFallFrames;
        this.ballLayFrames = ballLayFrames;
        currentFrame = 0;
    }

    public int getCurrentPocketsFrame() {
        return currentPocketsFrame;
    }

    public boolean isBallLaying() {
        return ballLaying;
    }

    @Override
    protected void init(float time) {
        super.init(time);
        prevTime = time;
    }

    @Override
    protected float apply(float time) {
        int frames = (int) Math.floor(frameSpeed * (time - prevTime));
        if (frames > 0) {
            prevTime += frames / frameSpeed;
            showFrame(currentFrame + frames);
        }
        return 1;
    }

    private void showFrame(int frame) {
        currentFrame = frame;
        if (!ballLaying && ballFallFrames != null && currentFrame >= ballFallFrames.size()) {
            currentFrame -= ballFallFrames.size();
            ballLaying = true;
        }
        IWheelFrame shown = null;
        if (ballLaying) {
            if (onBallFallHandler != null) {
                Runnable handler = onBallFallHandler;
                onBallFallHandler = null;
                handler.run();
            }
            if (ballLayFrames != null && !ballLayFrames.isEmpty()) {
                currentFrame %= ballLayFrames.size();
                shown = ballLayFrames.get(currentFrame);
            }
        } else if (ballFallFrames != null && !ballFallFrames.isEmpty()) {
            shown = ballFallFrames.get(currentFrame);
        }
        if (shown != null) {
            shown.show();
            currentPocketsFrame = shown.getPocketsFrame();
        }
    }
}
