/*
 * Item animator that adds and changes items through one enter animation per holder. animateAdd and
 * animateChange only queue a runnable and a listener; runPendingAnimations starts all queued ones
 * together after the default animator's own work. Listeners dispatch the add or change start and
 * finish callbacks, and track running animators so that, once none is left, the optional
 * invisible-item layouter is turned off and a layout is requested. endAnimation can cancel a
 * queued animation by removing its listener and finishing it at once.
 */
package com.bralevo.unified.recycler;

import android.animation.Animator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralevo.unified.utils.AnimationUtils;
import com.bralevo.unified.utils.AnimatorListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnifiedItemAnimator extends DefaultItemAnimator {

    /**
     * Enter animations waiting for the next runPendingAnimations.
     */
    private final List<Runnable> pendingAnimations = new CopyOnWriteArrayList<>();
    private final InvisibleItemLayouter invisibleItemLayouter;
    /**
     * Animators that have started and not ended; empty means nothing is running.
     */
    private Set<Animator> currentAnimations = new HashSet<>();
    /**
     * Listener per holder for a queued animation not yet started; endAnimation uses it to finish
     * the holder early.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorListener> pendingListeners = new HashMap<>();

    public UnifiedItemAnimator(InvisibleItemLayouter invisibleItemLayouter) {
        super();
        this.invisibleItemLayouter = invisibleItemLayouter;
    }

    public UnifiedItemAnimator() {
        this(null);
    }

    @Override
    public void runPendingAnimations() {
        // The default animator's queued work runs first, then the enter animations.
        super.runPendingAnimations();
        // Run all queued enter animations together
        for (Runnable runnable : pendingAnimations) {
            runnable.run();
        }
        pendingAnimations.clear();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder item) {
        runEnterAnimation(null, item);
        // Returning true tells RecyclerView to call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop,
                                 int toLeft, int toTop) {
        if (newHolder != null) {// hide the old item while the new one animates in
            oldHolder.itemView.setVisibility(View.INVISIBLE);
        }
        runEnterAnimation(oldHolder, newHolder);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        // An unstarted animation is finished here, and its queued runnable then sees no listener
        // and skips; removing a null animator from the running set has no effect.
        AnimatorListener pending = pendingListeners.remove(item);
        if (pending != null) {
            pending.onAnimationEnd(null);
        }
        // Resets the view so a cut-off animation does not leave it faded or shifted.
        ViewCompat.setAlpha(item.itemView, 1f);
        ViewCompat.setTranslationX(item.itemView, 0f);
        ViewCompat.setTranslationY(item.itemView, 0f);
    }

    private void runEnterAnimation(final RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder holder) {
        if (holder != null) {
            final AnimatorListener animatorListener = new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Save and notify animation
                    currentAnimations.add(animation);
                    // The new view is made visible only when its animation starts.
                    holder.itemView.setVisibility(View.VISIBLE);
                    if (oldHolder != null) {
                        dispatchChangeStarting(oldHolder, true);
                        dispatchChangeStarting(holder, false);
                    } else {
                        dispatchAddStarting(holder);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Notify changes and remove animation
                    if (oldHolder != null) {
                        oldHolder.itemView.setVisibility(View.VISIBLE);
                        dispatchChangeFinished(oldHolder, true);
                        dispatchChangeFinished(holder, false);
                    } else {
                        dispatchAddFinished(holder);
                    }
                    currentAnimations.remove(animation);
                    //Ok, animation has finished and we can stop layouting our invisible items
                    if (invisibleItemLayouter != null && currentAnimations.isEmpty()) {
                        // The layouting of invisible items is turned off once no animation is running.
                        invisibleItemLayouter.setEnabled(false);
                    }

                    // Only the last finishing animation requests a layout.
                    if (currentAnimations.isEmpty()) {
                        holder.itemView.requestLayout();
                    }
                }
            };
            // Registered before queueing so endAnimation can find it even before the animation
            // starts.
            pendingListeners.put(holder, animatorListener);
            pendingAnimations.add(new Runnable() {
                @Override
                public void run() {
                    // Skips when endAnimation removed the listener or a later call for the same
                    // holder replaced it.
                    if (pendingListeners.get(holder) != animatorListener) {
                        return;
                    }
                    pendingListeners.remove(holder);
                    // Starts the animation with the holder's current layout position and this
                    // listener.
                    AnimationUtils.animateViewFromBottom(holder.itemView, holder.getLayoutPosition(), animatorListener);
                }
            });
        }
    }
}
