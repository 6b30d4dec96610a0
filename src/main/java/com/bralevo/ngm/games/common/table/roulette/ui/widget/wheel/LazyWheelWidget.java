/*
 * Wheel widget whose animation images, listed under "lazy_assets_ids", finish loading after setup.
 * Until they are loaded, stopAt puts the lay sprite on the pocket, runs the fall handler at once
 * and records the pocket. When loading finishes, the ready handler turns the animated sprites on
 * and starts the wheel animation, resuming from any recorded pocket. When loaded, each spin picks
 * a fall trajectory from "ball_fall_deviations". That trajectory's spin and lay shifts offset the
 * ball frames in the circle, distance and lay calculations.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.core.ui.animation.DelayedHandler;
import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.uicore.animation.Animation;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Sprite;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LazyWheelWidget extends SpriteNewWheelWidget {
    protected static final String KEY_LAZY_ASSETS_IDS = "lazy_assets_ids";
    protected static final String KEY_TURBO_BALL_FALL_ACCURACY = "turbo_ball_fall_accuracy";
    protected static final String BALL_FALL_DEVIATIONS = "ball_fall_deviations";
    protected static final int RANDOM = -1;

    /**
     * Frame offsets for one fall trajectory, keyed by fall suffix; a missing key leaves that shift
     * at 0.
     */
    public class FallAnimationConfig {
        protected int layShift;
        protected int spinShift;

        public FallAnimationConfig() {
        }

        public FallAnimationConfig(JMObject<JMNode> cfg) {
            if (cfg.contains("lay_shift")) {
                layShift = cfg.getInt("lay_shift");
            }
            if (cfg.contains("spin_shift")) {
                spinShift = cfg.getInt("spin_shift");
            }
        }

        public int getLayShift() {
            return layShift;
        }

        public int getSpinShift() {
            return spinShift;
        }
    }

    protected boolean wheelAnimationLoaded;

    protected Widget staticPockets;
    protected Widget staticCenter;
    protected List<String> images;
    protected Map<String, FallAnimationConfig> fallSuffixMap;
    /**
     * -1 means no pocket has been stopped at while the animation images were still loading.
     */
    protected int lastPocketInStaticMode = -1;
    protected int turboBallFallAccuracy;
    /**
     * RANDOM picks a trajectory on each spin; any other value is an index into the key list of
     * fallSuffixMap.
     */
    protected int presetTrajectory = RANDOM;
    protected int currentTrajectory;
    protected int ballSpinShift;
    protected int ballLayShift;
    protected Sprite ballLaySprite;

    /**
     * Needs a non-null, non-empty fallSuffixMap, since Random.nextInt(0) throws. Keys come from a
     * HashMap, so index 0 follows hash order, not config order. Turbo always uses index 0.
     * Otherwise, with three keys, nextInt(3) yields 0, 1 or 2.
     */
    protected void generateFallSuffix() {
        List<String> keys = new ArrayList<>(fallSuffixMap.keySet());
        if (RouletteGame.settings().isTurbo()) {
            currentTrajectory = 0;
        } else {
            currentTrajectory = presetTrajectory == RANDOM ? new Random().nextInt(keys.size()) : presetTrajectory;
        }
        fallSuffix = keys.get(currentTrajectory);
        // Copies the chosen trajectory's shifts into fields read by the circle, distance and lay
        // frame methods.
        ballSpinShift = fallSuffixMap.get(fallSuffix).getSpinShift();
        ballLayShift = fallSuffixMap.get(fallSuffix).getLayShift();
    }

    protected Map<String, FallAnimationConfig> parseFallSuffixMap(JMObject<JMNode> cfg) {
        Map<String, FallAnimationConfig> map = new HashMap<>();
        // Expects "ball_fall_deviations" to be an object whose fields are themselves objects.
        JMObject<JMNode> jmMap = (JMObject<JMNode>) cfg.get(BALL_FALL_DEVIATIONS);
        for (String field : jmMap.fields()) {
            map.put(field, new FallAnimationConfig((JMObject<JMNode>) jmMap.get(field)));
        }
        return map;
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        // Set before super.setup, so the fall suffix already holds "_1" while the superclass sets
        // up.
        fallSuffix = "_1";
        super.setup(cfg);
        staticPockets = lookup("static_pockets");
        staticCenter = lookup("static_center");
        if (cfg.contains(KEY_LAZY_ASSETS_IDS)) {
            JMArray<JMObject<JMNode>> jmArray = (JMArray<JMObject<JMNode>>) cfg.get(KEY_LAZY_ASSETS_IDS);
            images = JMM.stringCollection(jmArray, new ArrayList<>());
        }
        if (cfg.contains(BALL_FALL_DEVIATIONS)) {
            fallSuffixMap = parseFallSuffixMap(cfg);
        }
        if (cfg.contains(KEY_TURBO_BALL_FALL_ACCURACY)) {
            turboBallFallAccuracy = cfg.getInt(KEY_TURBO_BALL_FALL_ACCURACY);
        }
        // Cached for the static mode, where this sprite alone shows the resting ball.
        ballLaySprite = ballSprites.get(BallState.BALL_LAY.id());
        // Reads images, so the config must contain "lazy_assets_ids", or images is still null
        // here.
        initOnLazyResourcesLoadedHandlers();
    }

    /**
     * Switches between the animated pocket and center sprites and their static copies; exactly one
     * pair is visible.
     */
    public void setEnableAnimations(boolean enabled) {
        pocketsSprite.setVisible(enabled);
        centerSprite.setVisible(enabled);
        staticPockets.setVisible(!enabled);
        staticCenter.setVisible(!enabled);
    }

    public void initOnLazyResourcesLoadedHandlers() {
        // Passes one less than the image count as the skip count. The same handler is shared by
        // every image's ready callback.
        DelayedHandler onWheelReady = createOnWheelReadyHandler(images.size() - 1);
        Handler<LoadableResource> onImageReady = createOnAtlasReadyHandler(onWheelReady);
        for (String imgName : images) {
            ImageResource imgRes = Resources.image(imgName);
            imgRes.addReadyHandler(onImageReady);
        }
    }

    public boolean isWheelAnimationLoaded() {
        return wheelAnimationLoaded;
    }

    @Override
    public void stopAt(int pocket, Runnable fallHandler) {
        // A trajectory is chosen, and the fall frame count set for its sprite, only when
        // animations can play.
        if (isWheelAnimationLoaded()) {
            chooseBallFallAnimation();
            super.stopAt(pocket, fallHandler);
        } else {
            stopAtWithNonReadyWheel(pocket, fallHandler);
        }
    }

    public SpriteNewWheelAnimation getLayAnimationAfterStaticMode(int pocket) {
        int currentPocketsFrame = 0;
        // Example: with framesPerPocket 4.0 and the pocket at index 10 of pocketNumbers, the stop
        // frame is 40. The pocket must be in pocketNumbers, because indexOf returns -1 otherwise.
        int stopBallFrame = (int) (framesPerPocket * pocketNumbers.indexOf(pocket));
        List<IWheelFrame> ballLayFrames = getBallLayFramesForTurboMode(stopBallFrame + currentPocketsFrame + ballFallAccuracy);
        // Reuses the shared wheelAnimation with no fall handler and ballLaying true, so only the
        // lay frames play and the fall list is never read.
        wheelAnimation.setup(null, true, null, ballLayFrames);
        return wheelAnimation;
    }

    protected void chooseBallFallAnimation() {
        generateFallSuffix();
        ballFallFramesCount = ballSprites.get(BallState.BALL_FALL.id() + fallSuffix).getFramesCount();
    }

    protected void stopAtWithNonReadyWheel(int pocket, Runnable fallHandler) {
        // Recorded so that the ready handler can continue the animation from this pocket.
        lastPocketInStaticMode = pocket;
        ballLaySprite.setVisible(true);
        int stopBallFrame = (int) (framesPerPocket * pocketNumbers.indexOf(pocket));
        // Uses the turbo accuracy offset so the static ball rests on the same frame the turbo lay
        // frames would use.
        ballLaySprite.setCurrentFrame(turboBallFallAccuracy + stopBallFrame);
        getStopAnimationForNonReadyWheel(fallHandler).start();
    }

    protected Animation getStopAnimationForNonReadyWheel(Runnable endAction) {
        // The sequence holds only the end action, so the stop completes without any motion.
        Animation.Sequence turboAnimation = new Animation.Sequence();
        turboAnimation.addAction(endAction);
        return turboAnimation;
    }

    protected DelayedHandler createOnWheelReadyHandler(int skipCount) {
        return new DelayedHandler(skipCount) {
            @Override
            public void onFinish() {
                Logger.info("[LazyWheelWidget] alases are loaded");
                wheelAnimationLoaded = true;
                setEnableAnimations(true);
                // Only a pocket recorded during static mode rebuilds the animation. Otherwise the
                // animation already prepared is started.
                if (lastPocketInStaticMode > -1) {
                    wheelAnimation = getLayAnimationAfterStaticMode(lastPocketInStaticMode);
                }
                wheelAnimation.start();
            }
        };
    }

    protected Handler<LoadableResource> createOnAtlasReadyHandler(Runnable onSuccessAction) {
        return new Handler<LoadableResource>() {
            @Override
            public void handle(LoadableResource event) {
                if (onSuccessAction != null) {
                    onSuccessAction.run();
                }
            }
        };
    }

    @Override
    protected void setupWheelAnimation() {
        super.setupWheelAnimation();
        // Stopped right after setup so the wheel does not animate before its images are loaded.
        wheelAnimation.stop();
    }

    @Override
    protected List<IWheelFrame> getBallCircleFrames(int currentBallFrame, int circles) {
        // Example: 3 circles of 36 frames and 20 fall frames give a capacity of 2*36+20 = 92. This
        // is only the initial list size.
        int totalFramesCount = (circles - 1) * ballCircleFramesCount + ballFallFramesCount;
        List<IWheelFrame> ballCircleFrames = new ArrayList<>(totalFramesCount);
        for (int i = 1; i <= circles; i++) {
            int startBallFrame;
            // Only the first circle starts from the ball's current frame; later circles start at
            // frame 0.
            if (i == 1) {
                startBallFrame = currentBallFrame;
            } else {
                startBallFrame = 0;
            }
            for (int circleFrame = startBallFrame; circleFrame < ballCircleFramesCount; circleFrame++) {
                int pocketsFrame = getNextPocketsFrame(ballCircleFrames, wheelAnimation.getCurrentPocketsFrame());
                int centerFrame = calculateCenterFrame(pocketsFrame);
                int turretFrame = calculateTurretFrame(pocketsFrame);
                // The ball frame is offset by the trajectory's spin shift and wrapped into the
                // circle sprite's range.
                ballCircleFrames.add(getWheelFrame(getNormalizedSpriteFrame(ballCircleFramesCount, ballSpinShift + circleFrame), centerFrame, pocketsFrame, turretFrame, BallState.BALL_CIRCLE));
            }
        }
        return ballCircleFrames;
    }

    @Override
    protected int computeDistance(int currentPocketsFrame, int stopBallFrame) {
        // Moves the pockets frame back by the lay shift, wrapped, before the superclass measures
        // the distance to the stop frame.
        int shiftedCurrentPocketFrame = getNormalizedSpriteFrame(pocketsSprite.getFramesCount(), currentPocketsFrame - ballLayShift);
        return super.computeDistance(shiftedCurrentPocketFrame, stopBallFrame);
    }

    @Override
    protected List<IWheelFrame> getBallLayFrames(List<IWheelFrame> ballFallFrames) {
        List<IWheelFrame> ballLayFrames = new ArrayList<>(pocketsFramesCount);
        // Builds one lay frame per pockets frame, so the lay loop lasts one full turn of the
        // pockets sprite.
        for (int i = 0; i < pocketsFramesCount; i++) {
            int ballFrame = getNormalizedSpriteFrame(pocketsFramesCount, ballLayShift + i);
            // The first lay frame continues from the last fall frame, and each later one continues
            // from the previous lay frame.
            int pocketsFrame = getNextPocketsFrame(!ballLayFrames.isEmpty() ? ballLayFrames : ballFallFrames);
            int centerFrame = calculateCenterFrame(pocketsFrame);
            int turretFrame = calculateTurretFrame(pocketsFrame);
            ballLayFrames.add(getWheelFrame(ballFrame, centerFrame, pocketsFrame, turretFrame, BallState.BALL_LAY));
        }
        return ballLayFrames;
    }

    @Override
    public void playBallCircleSound() {
        // No circle sound plays while the wheel is still showing static images.
        if (isWheelAnimationLoaded()) {
            super.playBallCircleSound();
        }
    }

    /**
     * Wraps a frame into 0..framesCount-1 for inputs of -framesCount or more. Example with 36
     * frames: 40 gives 4, and -3 gives 33.
     */
    protected int getNormalizedSpriteFrame(int framesCount, int frame) {
        if (frame >= framesCount) {
            frame %= framesCount;
        } else if (frame < 0) {
            frame += framesCount;
        }
        return frame;
    }
}
