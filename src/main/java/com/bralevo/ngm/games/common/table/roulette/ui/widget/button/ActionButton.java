/*
 * Extends the sounding image button with a configurable action string, tween animations for touch
 * and show or hide, and a regulation override. Setup reads the action, builds one tween per
 * animation type from a name prefix, and may swap the button's slices when autoplay is forbidden.
 * Touch start and end each replace the single running animation, while show, finish-show and hide
 * animations are returned to the caller unstarted and are not tracked.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.button;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.model.Regulations;
import com.bralevo.ngm.games.common.table.roulette.utils.JmmUtils;
import com.bralevo.ngm.uicore.animation.Animation;
import com.bralevo.ngm.uicore.animation.tween.TweenAnimation;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.project.Resources;

import java.util.HashMap;
import java.util.Map;

public class ActionButton extends SoundImageButton {

    protected static final String KEY_ACTION = "action";
    protected static final String KEY_ANIMATION_PREFIX = "animation_prefix";
    protected static final String KEY_REGULATIONS = "regulations";
    protected static final String REG_NO_AUTOPLAY = "no_autoplay";

    /**
     * Filled only when the config has an animation prefix; then every AnimationType gets an entry.
     */
    protected final Map<AnimationType, TweenAnimation> tweenMap = new HashMap<>();
    /**
     * Captured once in the constructor, so a later change to the regulations object reference is
     * not seen.
     */
    protected final Regulations regulations;
    protected String action;
    protected Animation currentAnimation;

    protected enum AnimationType {
        TOUCH_DOWN, TOUCH_UP, SHOW, FINISH_SHOW, HIDE
    }

    public ActionButton() {
        regulations = GameContext.regulations();
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains(KEY_ACTION)) {
            action = cfg.getString(KEY_ACTION);
        }
        if (cfg.contains(KEY_ANIMATION_PREFIX)) {
            String prefix = cfg.getString(KEY_ANIMATION_PREFIX);
            for (AnimationType type : AnimationType.values()) {
                // With prefix "btn_" the TOUCH_DOWN tween is looked up as "btn_touch_down" and
                // FINISH_SHOW as "btn_finish_show".
                tweenMap.put(type, getTween(prefix, type));
            }
        }
        if (cfg.contains(KEY_REGULATIONS)) {
            setupRegulations(JmmUtils.getNode(cfg, KEY_REGULATIONS));
        }
    }

    protected void setupRegulations(JMObject<JMNode> jmNode) {
        // Applies only when the config names a no_autoplay slice and the regulations forbid
        // autoplay; otherwise the configured slices stay.
        if (jmNode.contains(REG_NO_AUTOPLAY) && regulations.isForbidAutoplayMode()) {
            String sliceId = jmNode.getString(REG_NO_AUTOPLAY);
            setSlice(Resources.slice(sliceId));
            // Uses the same slice for the pressed, disabled and hovered states, so the button
            // looks the same in each.
            setupStateSlice(sliceId, State.PRESSED, State.DISABLED, State.HOVERED);
        }
    }

    protected TweenAnimation getTween(String prefix, AnimationType type) {
        return Resources.getAnimation(prefix + type.name().toLowerCase());
    }

    @Override
    public void onInteractionStart(InteractionEvent event) {
        super.onInteractionStart(event);
        startAnimation(tweenMap.get(AnimationType.TOUCH_DOWN));
    }

    @Override
    public void onInteractionEnd(InteractionEvent event) {
        super.onInteractionEnd(event);
        startAnimation(tweenMap.get(AnimationType.TOUCH_UP));
    }

    protected void startAnimation(TweenAnimation tween) {
        // A missing tween leaves any running animation untouched.
        if (tween != null) {
            // Stops the previous animation first so two tweens never drive this button at the same
            // time.
            stopCurrentAnimation();
            currentAnimation = tween.createAnimation(this);
            currentAnimation.start();
        }
    }

    /**
     * Only affects the touch animation; animations returned by the methods below are not stored
     * here.
     */
    public void stopCurrentAnimation() {
        if (currentAnimation != null) {
            currentAnimation.stop();
            currentAnimation = null;
        }
    }

    public Animation showAnimation() {
        return createButtonAnimation(AnimationType.SHOW);
    }

    public Animation finishShowAnimation() {
        return createButtonAnimation(AnimationType.FINISH_SHOW);
    }

    public Animation hideAnimation() {
        return createButtonAnimation(AnimationType.HIDE);
    }

    /**
     * Returns a new, unstarted animation, or null when no tween exists for the type, so callers
     * must check for null.
     */
    protected Animation createButtonAnimation(AnimationType type) {
        TweenAnimation tween = tweenMap.get(type);
        return tween != null ? tween.createAnimation(this) : null;
    }

    public String getAction() {
        return action;
    }
}
