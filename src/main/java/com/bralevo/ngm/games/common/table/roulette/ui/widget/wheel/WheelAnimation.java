/*
 * Plays a precomputed list of ball-fall frames, then loops the ball-lay frames for as long as it
 * runs. Elapsed time multiplied by frameSpeed decides how many frames to advance. setup must be
 * called before each run to supply both lists and reset the frame counter and sound flags.
 * Entering the lay phase runs onBallFallHandler once and stops the circle sound pool. The first
 * frame in the fall state stops the circle sound and plays the stop sound.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

import com.bralevo.ngm.games.common.table.roulette.audio.RouletteSound;
import com.bralevo.ngm.uicore.animation.Animation;

import java.util.List;

/**
 * Animation that oversees updating frames to be shown on each step
 * to create illusion of ball skipping over pockets.
 */
public class WheelAnimation extends Animation {

    protected static final float REMAIN_FOREVER = 1f;

    public enum State {
        BALL_CIRCLE,
        BALL_FALL,
        BALL_LAY,
        IDLE;

        public boolean isIdle() {
            return this == IDLE;
        }

        public boolean isBallCircle() {
            return this == BALL_CIRCLE;
        }

        public boolean isBallFall() {
            return this == BALL_FALL;
        }

        public boolean isBallLay() {
            return this == BALL_LAY;
        }

        /**
         * Lower-case constant name, for example BALL_LAY gives "ball_lay".
         */
        public String id() {
            return name().toLowerCase();
        }
    }

    protected final WheelWidget wheel;
    protected final float frameSpeed;

    protected Runnable onBallFallHandler;

    protected boolean paused;
    protected boolean ballLaying;
    protected boolean circleSoundLooped = true;
    protected boolean soundsStopped;

    protected int currentFrame;
    protected int currentPocketsFrame;

    protected float prevTime;

    protected List<WheelWidget.WheelFrame> ballFallFrames;
    protected List<WheelWidget.WheelFrame> ballLayFrames;

    public WheelAnimation(WheelWidget wheel, float frameSpeed) {
        this.wheel = wheel;
        this.frameSpeed = frameSpeed;
    }

    /**
     * With ballLaying true the fall phase is skipped, and ballFallFrames is never read, so it may
     * be null.
     */
    public void setup(Runnable onBallFallHandler, boolean ballLaying, List<WheelWidget.WheelFrame> ballFallFrames, List<WheelWidget.WheelFrame> ballLayFrames) {
        this.onBallFallHandler = onBallFallHandler;
        this.ballLaying = ballLaying;
        this.ballFallFrames = ballFallFrames;
        this.ballLayFrames = ballLayFrames;
        circleSoundLooped = true;
        soundsStopped = false;
        currentFrame = 0;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    protected void init(float time) {
        super.init(time);
        prevTime = time;
    }

    @Override
    protected float apply(float time) {
        if (paused) {
            // Keeping prevTime current while paused stops frames from jumping forward on resume.
            prevTime = time;
        } else if (wheel.isGraphicVisible()) {
            // advance by the whole number of frames elapsed since the last shown frame
            int intDiff = (int) Math.floor(frameSpeed * (time - prevTime));
            if (intDiff > 0) {
                // Example: frameSpeed 30 and 0.05 elapsed gives floor(1.5) = 1 frame. prevTime
                // advances by only 1/30, so the half frame left over carries into the next call.
                prevTime += intDiff / frameSpeed;
                showFrame(currentFrame + intDiff);
            }
        }
        return REMAIN_FOREVER;
    }

    protected void showFrame(int newCurrentFrame) {
        currentFrame = newCurrentFrame;
        if (!ballLaying && currentFrame >= ballFallFrames.size()) {
            // Frames past the end continue into the lay list. Example: with 100 fall frames, frame
            // 103 becomes 3 and the lay phase starts.
            currentFrame %= ballFallFrames.size();
            ballLaying = true;
        }
        if (ballLaying) {
            if (onBallFallHandler != null) {
                onBallFallHandler.run();
                // Cleared after running so the handler fires once per setup.
                onBallFallHandler = null;
            }
            // The modulo keeps the lay frames looping.
            currentFrame %= ballLayFrames.size();
            ballLayFrames.get(currentFrame).show();
            currentPocketsFrame = ballLayFrames.get(currentFrame).getPocketsFrame();
            if (!soundsStopped) {
                soundsStopped = true;
                stopBallCircleSoundPool();
            }
        } else {
            // circleSoundLooped turns false on the first fall-state frame, so the stop sound plays
            // only once per setup.
            if (circleSoundLooped && ballFallFrames.get(currentFrame).getState().isBallFall()) {
                circleSoundLooped = false;
                playBallFallSound();
            }
            ballFallFrames.get(currentFrame).show();
        }
    }

    protected void playBallFallSound() {
        RouletteSound.BALL_CIRCLE.stop();
        RouletteSound.BALL_STOP.play();
    }

    protected void stopBallCircleSoundPool() {
        RouletteSound.BALL_CIRCLE.stopPool();
    }

    public List<WheelWidget.WheelFrame> getBallFallFrames() {
        return ballFallFrames;
    }

    public List<WheelWidget.WheelFrame> getBallLayFrames() {
        return ballLayFrames;
    }

    public int getCurrentPocketsFrame() {
        return currentPocketsFrame;
    }
}
