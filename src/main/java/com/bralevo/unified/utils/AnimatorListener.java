package com.bralevo.unified.utils;

import android.animation.Animator;

/**
 * Animator.AnimatorListener with empty callbacks, so a listener overrides only those it needs.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
