/*
 * Stand-in for the game engine (headless, no drawing): a configured tween (a prototype); each
 * createAnimation(widget) makes an animation of it for that widget.
 */
package com.bralevo.ngm.uicore.animation.tween;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.animation.Animation;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.utils.Configurable;

public class TweenAnimation implements Configurable<JMObject<JMNode>> {

    private int repeat;
    private float duration;
    private Widget widget;

    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.contains("repeat")) {
            repeat = cfg.getInt("repeat");
        }
        if (cfg.contains("duration")) {
            duration = (float) cfg.getDouble("duration");
        }
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public Widget getWidget() {
        return widget;
    }

    public Animation createAnimation(Widget widget) {
        TweenAnimation tween = copy();
        tween.widget = widget;
        return tween.createAnimation();
    }

    /**
     * An animation that lasts the tween's duration.
     */
    protected Animation createAnimation() {
        return new Animation.One().from(0).to(1).in(duration());
    }

    protected float duration() {
        return duration;
    }

    public TweenAnimation copy() {
        return new TweenAnimation().setProto(this);
    }

    protected TweenAnimation setProto(TweenAnimation proto) {
        repeat = proto.repeat;
        duration = proto.duration;
        return this;
    }
}
