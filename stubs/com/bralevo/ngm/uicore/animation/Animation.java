/*
 * Stand-in for the game engine (headless, no drawing): an animation that Project.update steps with
 * the game time. apply(time) returns the time left; at zero or below the animation is done.
 */
package com.bralevo.ngm.uicore.animation;

import java.util.ArrayList;
import java.util.List;

public abstract class Animation {

    private static final List<Animation> RUNNING = new ArrayList<>();

    private boolean initialized;
    protected float start;

    public Animation start() {
        synchronized (RUNNING) {
            if (!RUNNING.contains(this)) {
                RUNNING.add(this);
            }
        }
        initialized = false;
        return this;
    }

    public void stop() {
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
    }

    public boolean isRunning() {
        synchronized (RUNNING) {
            return RUNNING.contains(this);
        }
    }

    protected void init(float time) {
        start = time;
    }

    protected abstract float apply(float time);

    protected void onComplete() {
    }

    /**
     * One step at the given time: inits on the first step; true when the animation is done.
     */
    protected boolean step(float time) {
        if (!initialized) {
            initialized = true;
            init(time);
        }
        boolean done = apply(time) <= 0;
        if (done) {
            onComplete();
        }
        return done;
    }

    /**
     * Steps every running animation.
     */
    public static void updateAll(float time) {
        List<Animation> running;
        synchronized (RUNNING) {
            running = new ArrayList<>(RUNNING);
        }
        for (Animation animation : running) {
            if (animation.isRunning() && animation.step(time)) {
                animation.stop();
            }
        }
    }

    /**
     * Sets a value on each step.
     */
    public abstract static class Value {

        public void init(Animation animation, float time) {
        }

        public abstract void set(float value);
    }

    /**
     * Runs a value from one number to another in a time (milliseconds).
     */
    public static class One extends Animation {

        protected Value _target;
        protected float _from;
        protected float _to;
        protected float _duration;

        public One from(float value) {
            _from = value;
            return this;
        }

        public One to(float value) {
            _to = value;
            return this;
        }

        public One in(float duration) {
            _duration = duration;
            return this;
        }

        @Override
        protected void init(float time) {
            super.init(time);
            if (_target != null) {
                _target.init(this, time);
            }
        }

        @Override
        protected float apply(float time) {
            float elapsed = time - start;
            float t = _duration <= 0 ? 1 : Math.min(1, elapsed / _duration);
            if (_target != null) {
                _target.set(_from + (_to - _from) * t);
            }
            return _duration - elapsed;
        }
    }

    /**
     * Runs an animation again, the count times (-1: for ever).
     */
    public static class Repeat extends Animation {

        private final Animation animation;
        private final int count;
        private int done;
        private boolean started;

        public Repeat(Animation animation, int count) {
            this.animation = animation;
            this.count = count;
        }

        @Override
        protected void init(float time) {
            super.init(time);
            done = 0;
            started = false;
        }

        @Override
        protected float apply(float time) {
            if (!started) {
                started = true;
                animation.initialized = false;
            }
            if (animation.step(time)) {
                done++;
                if (count >= 0 && done >= Math.max(1, count)) {
                    return 0;
                }
                animation.initialized = false;
            }
            return 1;
        }
    }

    /**
     * Animations and actions one after another.
     */
    public static class Sequence extends Animation {

        private final List<Object> steps = new ArrayList<>();
        private int current;

        public Sequence add(Animation animation) {
            steps.add(animation);
            return this;
        }

        public Sequence addAction(Runnable action) {
            steps.add(action);
            return this;
        }

        @Override
        protected void init(float time) {
            super.init(time);
            current = 0;
        }

        @Override
        protected float apply(float time) {
            while (current < steps.size()) {
                Object step = steps.get(current);
                if (step instanceof Runnable) {
                    current++;
                    if (step != null) {
                        ((Runnable) step).run();
                    }
                } else if (step == null) {
                    current++;
                } else {
                    Animation animation = (Animation) step;
                    if (!animation.step(time)) {
                        return 1;
                    }
                    current++;
                    if (current < steps.size() && steps.get(current) instanceof Animation) {
                        ((Animation) steps.get(current)).initialized = false;
                    }
                }
            }
            return 0;
        }
    }
}
