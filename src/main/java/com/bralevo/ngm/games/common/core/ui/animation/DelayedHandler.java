package com.bralevo.ngm.games.common.core.ui.animation;

/**
 * A runnable that lets the given number of runs pass and calls onFinish on the next one, once.
 */
public abstract class DelayedHandler implements Runnable {

    private int skipCount;
    private boolean finished;

    public DelayedHandler(int skipCount) {
        this.skipCount = skipCount;
    }

    @Override
    public void run() {
        if (skipCount > 0) {
            skipCount--;
        } else if (!finished) {
            finished = true;
            onFinish();
        }
    }

    public abstract void onFinish();
}
