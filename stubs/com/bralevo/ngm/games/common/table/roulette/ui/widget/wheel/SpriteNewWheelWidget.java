/*
 * Stand-in for the game framework (headless, no drawing): a wheel drawn by sprites. Its config gives
 * the pocket numbers in wheel order ("pockets"), the frame counts of the sprites ("frames":
 * "pockets", "ball_circle", "ball_lay" and one "ball_fall_<n>" per fall), "frame_speed" (frames
 * per millisecond) and "ball_fall_accuracy". stopAt runs the ball circle, longer by the distance
 * (computeDistance) that brings the pocket to the ball, the fall frames of the current fall, then
 * the lay frames.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.table.roulette.audio.RouletteSound;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.widget.controls.Sprite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpriteNewWheelWidget extends WheelWidget {

    protected String fallSuffix = "_1";
    protected final Map<String, Sprite> ballSprites = new LinkedHashMap<>();
    protected Sprite pocketsSprite;
    protected Sprite centerSprite;
    protected List<Integer> pocketNumbers = new ArrayList<>();
    protected float framesPerPocket;
    protected int pocketsFramesCount;
    protected int ballCircleFramesCount;
    protected int ballFallFramesCount;
    protected int ballFallAccuracy;
    protected float frameSpeed = 0.06f;
    protected SpriteNewWheelAnimation wheelAnimation;

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.isArray("pockets")) {
            pocketNumbers = JMM.intCollection(cfg.get("pockets"), new ArrayList<Integer>());
        }
        if (cfg.contains("frame_speed")) {
            frameSpeed = (float) cfg.getDouble("frame_speed");
        }
        if (cfg.contains("ball_fall_accuracy")) {
            ballFallAccuracy = cfg.getInt("ball_fall_accuracy");
        }
        if (cfg.isObject("frames")) {
            JMObject<JMNode> frames = JMM.toObject(cfg.get("frames"));
            for (String id : frames.fields()) {
                Sprite sprite = new Sprite(frames.getInt(id));
                sprite.setId(id);
                if (id.equals("pockets")) {
                    pocketsSprite = sprite;
                    centerSprite = new Sprite(frames.getInt(id));
                    centerSprite.setId("center");
                    addChildren(pocketsSprite, centerSprite);
                } else {
                    ballSprites.put(id, sprite);
                    sprite.setVisible(false);
                    addChildren(sprite);
                }
            }
        }
        pocketsFramesCount = pocketsSprite == null ? 0 : pocketsSprite.getFramesCount();
        framesPerPocket = pocketNumbers.isEmpty() ? 0 : (float) pocketsFramesCount / pocketNumbers.size();
        Sprite circle = ballSprites.get(BallState.BALL_CIRCLE.id());
        ballCircleFramesCount = circle == null ? 0 : circle.getFramesCount();
        Sprite fall = ballSprites.get(BallState.BALL_FALL.id() + fallSuffix);
        ballFallFramesCount = fall == null ? 0 : fall.getFramesCount();
        setupWheelAnimation();
    }

    /**
     * Starts the wheel turning with the ball lying.
     */
    protected void setupWheelAnimation() {
        wheelAnimation = new SpriteNewWheelAnimation(frameSpeed);
        wheelAnimation.setup(null, true, null, getBallLayFramesForTurboMode(0));
        wheelAnimation.start();
    }

    public SpriteNewWheelAnimation getWheelAnimation() {
        return wheelAnimation;
    }

    public void stopAt(int pocket, Runnable fallHandler) {
        playBallCircleSound();
        int pocketsFrame = wheelAnimation.getCurrentPocketsFrame();
        // The ball circles on until the wheel has brought the pocket to it at the fall's end.
        int distance = computeDistance((pocketsFrame + ballCircleFramesCount + ballFallFramesCount) % Math.max(1, pocketsFramesCount),
                (int) (framesPerPocket * pocketNumbers.indexOf(pocket)));
        int circle = Math.max(1, ballCircleFramesCount);
        List<IWheelFrame> fallFrames = getBallCircleFrames(circle - distance % circle, 2 + distance / circle);
        for (int i = 0; i < ballFallFramesCount; i++) {
            pocketsFrame = getNextPocketsFrame(fallFrames, pocketsFrame);
            fallFrames.add(getWheelFrame(i, calculateCenterFrame(pocketsFrame), pocketsFrame, calculateTurretFrame(pocketsFrame), BallState.BALL_FALL));
        }
        wheelAnimation.setup(fallHandler, false, fallFrames, getBallLayFrames(fallFrames));
        wheelAnimation.start();
    }

    public void playBallCircleSound() {
        RouletteSound.BALL_CIRCLE.play();
    }

    protected List<IWheelFrame> getBallCircleFrames(int currentBallFrame, int circles) {
        List<IWheelFrame> frames = new ArrayList<>();
        for (int i = 0; i < circles; i++) {
            for (int f = i == 0 ? currentBallFrame : 0; f < ballCircleFramesCount; f++) {
                int pocketsFrame = getNextPocketsFrame(frames, wheelAnimation.getCurrentPocketsFrame());
                frames.add(getWheelFrame(f, calculateCenterFrame(pocketsFrame), pocketsFrame, calculateTurretFrame(pocketsFrame), BallState.BALL_CIRCLE));
            }
        }
        return frames;
    }

    protected List<IWheelFrame> getBallLayFrames(List<IWheelFrame> ballFallFrames) {
        List<IWheelFrame> frames = new ArrayList<>();
        for (int i = 0; i < pocketsFramesCount; i++) {
            int pocketsFrame = getNextPocketsFrame(!frames.isEmpty() ? frames : ballFallFrames);
            frames.add(getWheelFrame(i, calculateCenterFrame(pocketsFrame), pocketsFrame, calculateTurretFrame(pocketsFrame), BallState.BALL_LAY));
        }
        return frames;
    }

    /**
     * Lay frames, the ball starting at the frame.
     */
    protected List<IWheelFrame> getBallLayFramesForTurboMode(int ballFrame) {
        List<IWheelFrame> frames = new ArrayList<>();
        for (int i = 0; i < pocketsFramesCount; i++) {
            int pocketsFrame = i;
            frames.add(getWheelFrame((ballFrame + i) % Math.max(1, pocketsFramesCount), calculateCenterFrame(pocketsFrame), pocketsFrame, calculateTurretFrame(pocketsFrame), BallState.BALL_LAY));
        }
        return frames;
    }

    /**
     * Frames from the current pockets frame to the stop frame, going forward.
     */
    protected int computeDistance(int currentPocketsFrame, int stopBallFrame) {
        return pocketsFramesCount == 0 ? 0 : ((stopBallFrame - currentPocketsFrame) % pocketsFramesCount + pocketsFramesCount) % pocketsFramesCount;
    }

    protected int getNextPocketsFrame(List<IWheelFrame> frames, int currentPocketsFrame) {
        int last = frames.isEmpty() ? currentPocketsFrame : frames.get(frames.size() - 1).getPocketsFrame();
        return pocketsFramesCount == 0 ? 0 : (last + 1) % pocketsFramesCount;
    }

    protected int getNextPocketsFrame(List<IWheelFrame> frames) {
        return frames == null || frames.isEmpty() ? 0 : getNextPocketsFrame(frames, 0);
    }

    protected int calculateCenterFrame(int pocketsFrame) {
        return centerSprite == null || centerSprite.getFramesCount() == 0 ? 0 : pocketsFrame % centerSprite.getFramesCount();
    }

    protected int calculateTurretFrame(int pocketsFrame) {
        return calculateCenterFrame(pocketsFrame);
    }

    protected IWheelFrame getWheelFrame(final int ballFrame, final int centerFrame, final int pocketsFrame, final int turretFrame, final BallState state) {
        return new IWheelFrame() {
            @Override
            public void show() {
                pocketsSprite.setCurrentFrame(pocketsFrame);
                centerSprite.setCurrentFrame(centerFrame);
                String ballId = state == BallState.BALL_FALL ? state.id() + fallSuffix : state.id();
                for (Map.Entry<String, Sprite> ball : ballSprites.entrySet()) {
                    ball.getValue().setVisible(ball.getKey().equals(ballId));
                }
                Sprite ball = ballSprites.get(ballId);
                if (ball != null) {
                    ball.setCurrentFrame(ballFrame);
                }
            }

            @Override
            public int getPocketsFrame() {
                return pocketsFrame;
            }

            @Override
            public BallState getBallState() {
                return state;
            }
        };
    }
}
