package com.bralevo.unified.utils;

import android.animation.Animator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Utility class for view animation.
 */
public final class AnimationUtils {

    public static final float ALPHA_OPAQUE = 1f;
    public static final float ALPHA_TRANSPARENT = 0f;
    private static final float BOTTOM_ANIMATION_INTERPOLATOR_FACTOR = 3f;
    private static final long BOTTOM_ANIMATION_START_DELAY_BASE = 200L;
    private static final long BOTTOM_ANIMATION_START_DELAY_OFFSET_FACTOR = 30L;
    private static final long BOTTOM_ANIMATION_DURATION = 400L;

    private AnimationUtils() {
    }

    /**
     * Animates view from bottom of the screen to original position.
     *
     * @param target view to animate
     * @param index  index of position in list
     */
    public static void animateViewFromBottom(final View target, final int index) {
        animateViewFromBottom(target, index, null);
    }

    /**
     * Animates view from bottom of the screen to original position.
     *
     * @param target view to animate
     * @param index  index of position in list
     */
    public static void animateViewFromBottom(final View target, final int index,
                                             final Animator.AnimatorListener animationListener) {
        final Context context = target.getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // One full screen height below its layout position puts the view off screen, wherever it
        // sits in the layout.
        final int offScreenYPosition = metrics.heightPixels;

        // These are set before animate() so the view stays hidden and off screen during the start
        // delay too.
        target.setTranslationY(offScreenYPosition);
        target.setAlpha(ALPHA_TRANSPARENT);

        // Each index adds 30 ms of delay so list items arrive in turn. Index 0 starts after 200 ms
        // and index 5 after 350 ms.
        target.animate()
                .translationY(0)
                .alpha(ALPHA_OPAQUE)
                .setStartDelay(BOTTOM_ANIMATION_START_DELAY_BASE +
                        index * BOTTOM_ANIMATION_START_DELAY_OFFSET_FACTOR)
                .setDuration(BOTTOM_ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator(BOTTOM_ANIMATION_INTERPOLATOR_FACTOR))
                .setListener(animationListener)
                .start();
    }
}
