/*
 * Hosts a dimmed tip overlay and two swipeable game switches, one on the left for the previous
 * game and one on the right for the next, and forwards taps and swipes to a presenter built in
 * initialize, which calls back through the contract methods. The switches start GONE after
 * inflation. showPreviousGameSwitch and showNextGameSwitch park them off-screen by the hide
 * translation and load their image, and a successful load bounces them in. The hidden flag, set by
 * hideShowSwitchViews, keeps newly shown switches INVISIBLE until a later show request bounces
 * them in. Each of the four animator fields is nulled when its animation ends and cancelled on
 * detach.
 */
package com.bralevo.unified.game.quickswitch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.utils.AnimatorListener;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.view.SwipeActionView;

/**
 * The view to provide interaction for QuickGameSwitch feature.
 * It is container for the previous/next game switches as well as dimmed background with tip interaction.
 * Contains swipeable previous (left) and next game (right) switches with a set of animations to
 * show or hide them.
 */
public class QuickGameSwitchView extends FrameLayout implements QuickGameSwitch, QuickGameSwitchContract.View {

    private static final String LOG_TAG = "QuickGameSwitchView";

    private static final long TIP_ANIMATION_DURATION_MS = 300L;
    /**
     * Used for plain slide in or out; hideShowSwitchViews swaps it for the 500 ms bounce duration
     * when either switch bounces in, since both animators share one AnimatorSet duration.
     */
    private static final long SWIPE_HIDE_SHOW_ANIMATION_DURATION_MS = 250L;
    private static final long SWIPE_TRANSLATION_ANIMATION_DURATION_MS = 500L;

    /**
     * Created in initialize from every constructor, so it is non-null before any listener or
     * lifecycle callback can fire.
     */
    private QuickGameSwitchContract.Presenter presenter;

    private ImageView closeImageView;
    private TextView tipTextView;

    private SwipeActionView previousSwipeActionView;
    private SwipeActionView nextSwipeActionView;

    /**
     * Bounce animators started by the image listeners; their end listeners null them, so non-null
     * means still running, and hideShowSwitchViews and onDetachedFromWindow cancel them.
     */
    private Animator previousAnimator;
    private Animator nextAnimator;

    private Animator tipAnimator;
    /**
     * The AnimatorSet from hideShowSwitchViews; cancelled when a newer hide or show request
     * arrives.
     */
    private Animator hideShowAnimator;

    private View dimmedView;

    /**
     * Passed to the presenter on every attach; set only through setLoginState.
     */
    private boolean loginState;

    /**
     * True after hideSwitchViews; show*GameSwitch then makes switches INVISIBLE rather than
     * VISIBLE, so they wait for showSwitchViews to bounce them in.
     */
    private boolean hidden;

    /**
     * Both are pixel sizes read in initialize. The hide offset pushes a switch past its edge
     * (negative for previous, positive for next); the bounce offset is the overshoot past rest in
     * the opposite direction.
     */
    private int swipeViewHideTranslation;
    private int swipeViewBounceTranslation;

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onCloseTip();
        }
    };

    private final SwipeActionView.ActionListener previousSwipeActionListener = new SwipeActionView.ActionListener() {
        @Override
        public void onAction() {
            presenter.onPreviousGameSwitchAction();
        }
    };

    private final SwipeActionView.ActionListener nextSwipeActionListener = new SwipeActionView.ActionListener() {
        @Override
        public void onAction() {
            presenter.onNextGameSwitchAction();
        }
    };

    private final SwipeActionView.ImageListener previousSwipeImageListener = new SwipeActionView.ImageListener() {
        @Override
        public void onImageLoaded() {
            // The bounce runs only for a VISIBLE switch; an INVISIBLE one, loaded while hidden, is
            // bounced later by hideShowSwitchViews on show.
            if (previousSwipeActionView.getVisibility() == VISIBLE) {
                // Kept in the field so hide/show and detach can cancel it; Animator calls
                // onAnimationEnd after cancel too, so the field is cleared either way.
                previousAnimator = createPreviousBounceAnimator();
                previousAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        previousAnimator = null;
                    }
                });
                previousAnimator.setDuration(SWIPE_TRANSLATION_ANIMATION_DURATION_MS);
                previousAnimator.start();
            }
        }

        @Override
        public void onImageLoadFailed(Throwable e) {
            Logger.e(LOG_TAG, "Failed to load previous game icon", e);
            // On a failed load the switch shows a drawable placeholder instead of the game icon.
            showGamePlaceholder(previousSwipeActionView);
        }
    };

    private SwipeActionView.ImageListener nextSwipeImageListener = new SwipeActionView.ImageListener() {
        @Override
        public void onImageLoaded() {
            if (nextSwipeActionView.getVisibility() == VISIBLE) {
                nextAnimator = createNextBounceAnimator();
                nextAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextAnimator = null;
                    }
                });
                nextAnimator.setDuration(SWIPE_TRANSLATION_ANIMATION_DURATION_MS);
                nextAnimator.start();
            }
        }

        @Override
        public void onImageLoadFailed(Throwable e) {
            Logger.e(LOG_TAG, "Failed to load next game icon", e);
            showGamePlaceholder(nextSwipeActionView);
        }
    };

    /**
     * Inflates without attaching (attachToRoot false), so the caller adds the view; the login
     * state is set before attachment because onAttachedToWindow reads it.
     */
    public static QuickGameSwitchView newInstance(Context context, ViewGroup parent, boolean loginState) {
        final QuickGameSwitchView view = (QuickGameSwitchView) LayoutInflater.from(context)
                .inflate(R.layout.view_quick_game_switch, parent, false);
        view.setLoginState(loginState);
        return view;
    }

    public QuickGameSwitchView(Context context) {
        super(context);
        // Each constructor runs initialize, so the presenter and translations exist before
        // onFinishInflate and attach.
        initialize(context);
    }

    public QuickGameSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public QuickGameSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initialize child views
        dimmedView = findViewById(R.id.dimmedview);

        closeImageView = (ImageView) findViewById(R.id.close_imageview);
        tipTextView = (TextView) findViewById(R.id.tip_textview);

        previousSwipeActionView = (SwipeActionView) findViewById(R.id.previous_swipe_view);
        nextSwipeActionView = (SwipeActionView) findViewById(R.id.next_swipe_view);

        // The overlay and both switches start GONE; the switches appear only through
        // show*GameSwitch and the overlay only through showTip.
        dimmedView.setVisibility(GONE);

        closeImageView.setVisibility(GONE);
        tipTextView.setVisibility(GONE);

        previousSwipeActionView.setVisibility(GONE);
        nextSwipeActionView.setVisibility(GONE);

        // set listeners
        closeImageView.setOnClickListener(closeClickListener);

        previousSwipeActionView.addActionListener(previousSwipeActionListener);
        previousSwipeActionView.addImageListener(previousSwipeImageListener);

        nextSwipeActionView.addActionListener(nextSwipeActionListener);
        nextSwipeActionView.addImageListener(nextSwipeImageListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter gets the hosting context and the current login state on each attach.
        presenter.onAttachedToWindow(AndroidUtils.getViewActivity(this), loginState);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling each running animator also fires its end listener, which clears the field.
        presenter.onDetachedFromWindow();
        if (previousAnimator != null) {
            previousAnimator.cancel();
        }

        if (nextAnimator != null) {
            nextAnimator.cancel();
        }

        if (tipAnimator != null) {
            tipAnimator.cancel();
        }

        if (hideShowAnimator != null) {
            hideShowAnimator.cancel();
        }
    }

    @Override
    public void setDispatcher(Dispatcher dispatcher) {
        presenter.setDispatcher(dispatcher);
    }

    @Override
    public void setCallback(QuickGameSwitch.Callback callback) {
        presenter.setCallback(callback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void hideSwitches() {
        // Public QuickGameSwitch requests go through the presenter, which decides whether to call
        // hideSwitchViews or showSwitchViews back.
        presenter.onHideSwitches();
    }

    @Override
    public void showSwitches() {
        presenter.onShowSwitches();
    }

    @Override
    public void hideSwitchViews() {
        hideShowSwitchViews(true);
    }

    @Override
    public void showSwitchViews() {
        hideShowSwitchViews(false);
    }

    @Override
    public void showPreviousGameSwitch(Uri imageUri, String previousText) {
        // Places the switch off-screen to the left before the image loads, so the bounce animator
        // starts from there; with a hide offset of 100 px and bounce of 20 px it moves -100, 20,
        // 0. The image is set last so its callback sees the final visibility and translation.
        previousSwipeActionView.setTranslationX(-swipeViewHideTranslation);
        previousSwipeActionView.setVisibility(hidden ? INVISIBLE : VISIBLE);
        previousSwipeActionView.setSwipeText(previousText);
        previousSwipeActionView.setImageUri(imageUri);
    }

    @Override
    public void showNextGameSwitch(Uri imageUri, String nextText) {
        // Mirror of the previous switch: parked to the right at +hide before the image is set.
        nextSwipeActionView.setTranslationX(swipeViewHideTranslation);
        nextSwipeActionView.setVisibility(hidden ? INVISIBLE : VISIBLE);
        nextSwipeActionView.setSwipeText(nextText);
        nextSwipeActionView.setImageUri(imageUri);
    }

    @Override
    public void showTip(String topTip, String nextTip) {
        // The tip is shown only while the next switch is VISIBLE; nothing happens when it is GONE
        // or INVISIBLE.
        if (nextSwipeActionView.getVisibility() == VISIBLE) {

            tipTextView.setText(topTip);
            nextSwipeActionView.setSwipeText(nextTip);
            // Opens the next switch to reveal the tip text and locks swiping while the tip is up.
            nextSwipeActionView.open();
            nextSwipeActionView.setSwipeDisabled(true);

            // Fades the overlay, close button and tip text together from alpha 0 to 1.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    dimmedView.setAlpha(value);
                    closeImageView.setAlpha(value);
                    tipTextView.setAlpha(value);
                }
            });
            animator.setDuration(TIP_ANIMATION_DURATION_MS);

            animator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Swiping on both switches is locked and the overlay made visible at start;
                    // only hideTip unlocks them again.
                    previousSwipeActionView.setSwipeDisabled(true);
                    nextSwipeActionView.setSwipeDisabled(true);

                    dimmedView.setVisibility(VISIBLE);
                    closeImageView.setVisibility(VISIBLE);
                    tipTextView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tipAnimator = null;
                }
            });
            this.tipAnimator = animator;
            this.tipAnimator.start();
        }
    }


    @Override
    public void hideTip(final String nextText) {
        if (nextSwipeActionView.getVisibility() == VISIBLE) {

            // end() jumps the fade-in to full alpha and runs its end listener, clearing
            // tipAnimator, before the overlay is hidden.
            if (tipAnimator != null) {
                tipAnimator.end();
            }

            // Added before close() so it catches the state change that close causes; on the first
            // state 1 it removes itself, unlocks both switches and restores the normal next text.
            nextSwipeActionView.addStateListener(new SwipeActionView.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 1) {
                        nextSwipeActionView.removeStateListener(this);

                        previousSwipeActionView.setSwipeDisabled(false);
                        nextSwipeActionView.setSwipeDisabled(false);
                        nextSwipeActionView.setSwipeText(nextText);
                    }
                }
            });

            nextSwipeActionView.close();

            // The overlay is hidden at once, without a fade.
            dimmedView.setVisibility(GONE);
            closeImageView.setVisibility(GONE);
            tipTextView.setVisibility(GONE);
        }
    }

    @Override
    public void disableSwipe() {
        // Applies to both switches directly; a bounce animator that ends afterwards re-enables its
        // own switch.
        previousSwipeActionView.setSwipeDisabled(true);
        nextSwipeActionView.setSwipeDisabled(true);
    }

    @Override
    public void enableSwipe() {
        previousSwipeActionView.setSwipeDisabled(false);
        nextSwipeActionView.setSwipeDisabled(false);
    }

    private void initialize(Context context) {
        // The cast requires the application context to be a LobbyApplication, otherwise a
        // ClassCastException is thrown during construction.
        LobbyApplication application = (LobbyApplication) context.getApplicationContext();
        this.presenter = new QuickGameSwitchPresenter(this, application.getMiddleLayer(),
                application.getMiddleLayer().getUserGameService());

        Resources resources = context.getResources();
        swipeViewHideTranslation = resources.getDimensionPixelSize(R.dimen.quick_game_switch_swipe_hide_translation);
        swipeViewBounceTranslation = resources.getDimensionPixelSize(R.dimen.quick_game_switch_swipe_bounce_translation);
    }

    /**
     * Performs hide/show animations for {@link #previousSwipeActionView} and {@link #nextSwipeActionView}
     * Takes into account visibility of game switches.
     * @param isHide -  <code>true</code> to perform hide action if current state is visible, otherwise performs show action.
     */
    private void hideShowSwitchViews(boolean isHide) {
        // Stored first so switches shown later follow the latest request even if no animation runs
        // now.
        hidden = isHide;

        // Cancelling leaves each switch at its current translation, which the new animators read
        // as their start value.
        if (hideShowAnimator != null) {
            hideShowAnimator.cancel();
        }

        Animator previousHideShowAnimator = null;
        Animator nextHideShowAnimator = null;

        // set animation duration
        long duration = SWIPE_HIDE_SHOW_ANIMATION_DURATION_MS;

        // prepare animation for previous swipe view
        if (previousSwipeActionView.getVisibility() != GONE) {
            // The bounce would fight the new animator over translationX, so it is cancelled first.
            if (previousAnimator != null) {
                previousAnimator.cancel();
            }

            //check animation state
            if (!isHide && previousSwipeActionView.getVisibility() == INVISIBLE) {
                // show bounce animation when the view is ready to be shown and has invisible state
                previousSwipeActionView.setVisibility(VISIBLE);
                previousHideShowAnimator = createPreviousBounceAnimator();
                duration = SWIPE_TRANSLATION_ANIMATION_DURATION_MS;

            } else {
                //show/hide animation
                previousHideShowAnimator = ObjectAnimator.ofFloat(previousSwipeActionView, "translationX",
                        previousSwipeActionView.getTranslationX(),
                        isHide ? -swipeViewHideTranslation : 0f);
            }
        }

        // prepare animation for next swipe view
        if (nextSwipeActionView.getVisibility() != GONE) {
            if (this.nextAnimator != null) {
                this.nextAnimator.cancel();
            }

            // check animation state
            if (!isHide && nextSwipeActionView.getVisibility() == INVISIBLE) {
                // show only bounce animation when the view is ready to be shown and has invisible state
                nextSwipeActionView.setVisibility(VISIBLE);
                nextHideShowAnimator = createNextBounceAnimator();
                duration = SWIPE_TRANSLATION_ANIMATION_DURATION_MS;

            } else {
                // show/hide animation
                nextHideShowAnimator = ObjectAnimator.ofFloat(nextSwipeActionView, "translationX",
                        nextSwipeActionView.getTranslationX(),
                        isHide ? swipeViewHideTranslation : 0f);
            }
        }

        final AnimatorSet animatorSet;

        // A set exists only when at least one switch is not GONE; with both GONE nothing is
        // animated.
        if (previousHideShowAnimator != null || nextHideShowAnimator != null) {
            // create animator set object
            animatorSet = new AnimatorSet();
        } else {
            animatorSet = null;
        }

        if (animatorSet != null) {
            // Swipes on both switches are locked here; this set's end listener does not unlock
            // them, only bounce end listeners or enableSwipe do.
            previousSwipeActionView.setSwipeDisabled(true);
            nextSwipeActionView.setSwipeDisabled(true);

            // set animations to play
            if (previousHideShowAnimator != null && nextHideShowAnimator != null) {
                // Both switches move together when both are present.
                animatorSet.play(previousHideShowAnimator).with(nextHideShowAnimator);
            } else if (previousHideShowAnimator != null) {
                animatorSet.play(previousHideShowAnimator);
            } else {
                animatorSet.play(nextHideShowAnimator);
            }

            // The set's duration and AccelerateInterpolator override those of each child animator.
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // nullify animator set object
                    hideShowAnimator = null;
                }
            });

            this.hideShowAnimator = animatorSet;
            hideShowAnimator.start();
        }
    }

    /**
     * Creates object animator for bouncing previous swipe view from the left on its appearance.
     * @return object animator to execute.
     */
    private ObjectAnimator createPreviousBounceAnimator() {
        // Three keyframes: current translation, then +bounce past rest to the right, then 0;
        // starting at -100 with bounce 20 it travels -100 to 20 and back to 0.
        ObjectAnimator previousAnimator = ObjectAnimator.ofFloat(previousSwipeActionView, "translationX",
                previousSwipeActionView.getTranslationX(),
                swipeViewBounceTranslation,
                0f);
        previousAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets any partial swipe and locks swiping while it moves; the end listener
                // unlocks it, also after cancel.
                previousSwipeActionView.closeImmediate();
                previousSwipeActionView.setSwipeDisabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                previousSwipeActionView.setSwipeDisabled(false);
            }
        });
        return previousAnimator;
    }

    private ObjectAnimator createNextBounceAnimator() {
        // Mirror of the previous bounce: from +hide through -bounce, past rest to the left, back
        // to 0.
        ObjectAnimator nextAnimator = ObjectAnimator.ofFloat(nextSwipeActionView, "translationX",
                nextSwipeActionView.getTranslationX(),
                -swipeViewBounceTranslation,
                0f);
        nextAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                nextSwipeActionView.closeImmediate();
                nextSwipeActionView.setSwipeDisabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                nextSwipeActionView.setSwipeDisabled(false);
                // The presenter is told the next switch is in place; since end follows cancel,
                // this also fires when the bounce is cancelled.
                presenter.onNextGameSwitchInitialized();
            }
        });
        return nextAnimator;
    }

    private void showGamePlaceholder(SwipeActionView swipeActionView) {
        // generate resource uri
        new Uri.Builder().scheme("res").path(String.valueOf(getPlaceholderId())).build();
        // The placeholder is set by drawable resource id.
        swipeActionView.setImageDefaultPlaceholder(getPlaceholderId());
    }

    private int getPlaceholderId() {
        // A result of 0 is treated as not found and falls back to the bundled placeholder_logo.
        int placeholderId = AndroidUtils.drawableByName(getContext(), "quick_switch_placeholder");
        if (placeholderId == 0) {
            placeholderId = R.drawable.placeholder_logo;
        }
        return placeholderId;
    }

    public void setLoginState(boolean loginState) {
        // Read only in onAttachedToWindow, so a change made while attached takes effect on the
        // next attach.
        this.loginState = loginState;
    }

}
