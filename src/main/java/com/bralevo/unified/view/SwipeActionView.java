/*
 * Lays out an icon and a text in a horizontal row and turns horizontal drags into a translation of
 * the whole view toward the screen centre. While swiping is enabled, touches are taken from the
 * children. On release the view animates back to where the drag began, and the action listeners
 * are called if the drag reached the threshold. Opening and closing fade the text, and each state
 * change is reported once.
 */
package com.bralevo.unified.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.GlideImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A game icon at a screen edge that the player drags toward the centre to trigger an action (the
 * quick switch to the previous or next game). It can also open to show its text beside the icon.
 * Which edge it sits at comes from its layout gravity.
 */
public class SwipeActionView extends LinearLayout {

    /**
     * Values passed to state listeners; the view starts closed and is moving while a fade runs.
     */
    public static final int STATE_MOVING = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPENED = 2;

    /**
     * Shared by the text fades and the spring-back after a drag.
     */
    private static final long ANIMATION_DURATION_MS = 250L;

    public interface ActionListener {
        void onAction();
    }

    public interface ImageListener {
        void onImageLoaded();

        void onImageLoadFailed(Throwable e);
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Each listener list is copied before it is walked, so a listener may add or remove listeners
     * from inside its callback without breaking the loop.
     */
    private final List<ActionListener> actionListeners = new ArrayList<>();
    private final List<ImageListener> imageListeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();

    private ImageView image;
    private TextView text;
    private boolean swipeDisabled;
    private int state = STATE_CLOSED;
    /**
     * Raw screen x at touch down; raw coordinates are used because the view moves under the
     * finger, which would shift coordinates relative to the view.
     */
    private float downRawX;
    private float startTranslationX;
    private boolean dragging;
    private int threshold;

    public SwipeActionView(Context context) {
        super(context);
        init(context);
    }

    public SwipeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_background));
        LayoutInflater.from(context).inflate(R.layout.view_swipe_action, this, true);
        image = findViewById(R.id.swipe_action_image);
        text = findViewById(R.id.swipe_action_text);
        threshold = getResources().getDimensionPixelSize(R.dimen.e_swipe_action_threshold);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The text sits on the side toward the screen centre.
        removeView(text);
        if (isAtEndEdge()) {
            // Index 0 puts the text to the left of the icon, as for a view at the right edge.
            addView(text, 0);
        } else {
            addView(text);
        }
    }

    private boolean isAtEndEdge() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only FrameLayout gravity is read; any other parent counts as the left side, so only
        // drags to the right count toward the centre.
        if (params instanceof FrameLayout.LayoutParams) {
            // Resolves start and end to left and right for the current layout direction, so an end
            // gravity in a right-to-left layout counts as left.
            int gravity = Gravity.getAbsoluteGravity(((FrameLayout.LayoutParams) params).gravity,
                    ViewCompat.getLayoutDirection(this));
            return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        }
        return false;
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void addImageListener(ImageListener listener) {
        imageListeners.add(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void setSwipeText(String swipeText) {
        text.setText(swipeText);
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        this.swipeDisabled = swipeDisabled;
    }

    /**
     * Loads the icon; the image listeners hear whether it loaded.
     */
    public void setImageUri(Uri uri) {
        GlideImageProvider.ImageLoaderBuilder.forView(image)
                .path(uri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Glide may report a failure without an exception, so listeners always get
                        // a non-null error naming the model.
                        Throwable error = e != null ? e : new IllegalStateException("Image not loaded: " + model);
                        for (ImageListener listener : new ArrayList<>(imageListeners)) {
                            listener.onImageLoadFailed(error);
                        }
                        // Returning false lets Glide go on with its usual handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        for (ImageListener listener : new ArrayList<>(imageListeners)) {
                            listener.onImageLoaded();
                        }
                        return false;
                    }
                })
                .build();
    }

    public void setImageDefaultPlaceholder(@DrawableRes int placeholderId) {
        image.setImageResource(placeholderId);
    }

    /**
     * Shows the text beside the icon.
     */
    public void open() {
        text.setVisibility(VISIBLE);
        // Starts from transparent even if the text was already showing, so each open fades in
        // fully.
        text.setAlpha(0f);
        setState(STATE_MOVING);
        text.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_OPENED);
            }
        }).start();
    }

    /**
     * Hides the text again; listeners hear STATE_CLOSED when it is gone.
     */
    public void close() {
        // Already hidden: the state is set without an animation, and setState skips the report if
        // the view was already closed.
        if (text.getVisibility() != VISIBLE) {
            setState(STATE_CLOSED);
            return;
        }
        setState(STATE_MOVING);
        text.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                text.setVisibility(GONE);
                setState(STATE_CLOSED);
            }
        }).start();
    }

    public void closeImmediate() {
        text.animate().cancel();
        text.setVisibility(GONE);
        setState(STATE_CLOSED);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (StateListener listener : new ArrayList<>(stateListeners)) {
                listener.onStateChanged(newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While swiping is enabled every touch is taken from the children, so the icon and text
        // never receive taps.
        return !swipeDisabled || super.onInterceptTouchEvent(event);
    }

    /**
     * A drag moves the view toward the centre only; released past the threshold it triggers the
     * action listeners, and it always springs back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeDisabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                startTranslationX = getTranslationX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Translation is the start plus the part of the move that goes toward the
                    // centre, e.g. at the right edge a move of -60 px shifts the view by -60 and a
                    // move of +20 px not at all.
                    setTranslationX(startTranslationX + towardCentre(event.getRawX() - downRawX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Judged on the final position only, e.g. with a threshold of 48 px a release
                    // 50 px toward the centre triggers and one of 40 px does not.
                    boolean triggered = Math.abs(towardCentre(event.getRawX() - downRawX)) >= threshold;
                    // The listener is cleared because a view's animator keeps the listener of its
                    // previous animation.
                    animate().translationX(startTranslationX).setDuration(ANIMATION_DURATION_MS).setListener(null).start();
                    if (triggered) {
                        for (ActionListener listener : new ArrayList<>(actionListeners)) {
                            listener.onAction();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    animate().translationX(startTranslationX).setDuration(ANIMATION_DURATION_MS).setListener(null).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The part of a horizontal move that goes toward the screen centre (leftward at the end edge,
     * rightward at the start edge); moves away from it count as none.
     */
    private float towardCentre(float dx) {
        // Worked: at the left edge dx = 30 gives 30 and dx = -30 gives 0; at the right edge the
        // signs are swapped.
        return isAtEndEdge() ? Math.min(0f, dx) : Math.max(0f, dx);
    }
}
