package com.bralevo.ngm.uicore;

import com.bralevo.ngm.uicore.project.Project;

import playn.core.Game;

/**
 * The core of a native game as PlayN runs it: PlayN starts it through init() and then ticks it
 * until it is stopped. Each tick steps the engine's game time before the game.
 */
public abstract class GameCore implements Game {

    private volatile boolean running;
    private int lastTick = -1;

    /**
     * Subclasses that override this call it first.
     */
    @Override
    public void init() {
        running = true;
    }

    /**
     * Steps the engine (game time, its tasks and animations) and then the game. PlayN passes the
     * milliseconds since the game started; both step by those since the last tick.
     */
    @Override
    public final void tick(int elapsed) {
        if (running) {
            int delta = lastTick < 0 ? 0 : elapsed - lastTick;
            lastTick = elapsed;
            Project.update(delta);
            update(delta);
        }
    }

    /**
     * Advances the game by the milliseconds elapsed since the last tick.
     */
    protected abstract void update(int elapsed);

    /**
     * After this the core ignores the ticks it still gets.
     */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
