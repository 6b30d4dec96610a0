/*
 * A slide-in panel that lists games and reports the one the player taps. newInstance inflates the
 * layout, then stores the login state and the side of the player's hand. setGames rebuilds one
 * item view per game. open() and close() animate a dimmed backdrop and the panel together, and
 * tapping an item closes the panel and then calls the listener. The opened flag is shared by
 * open(), close() and the end actions of the close animations. Because setHandRight reads the
 * panel's layout params, the view must come from inflation, not a bare constructor.
 */
package com.bralevo.unified.game.gameswheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.utils.GlideImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel of the games that can be opened next to the running one. It slides in from the side of
 * the player's hand on open() and out on close(); tapping a game closes it and reports the game.
 * While closed nothing of it is visible and it takes no touches.
 */
public class MultipleGamesWheelView extends FrameLayout implements MultipleGamesWheel {

    /**
     * The fade and the slide use the same duration, so the backdrop and the panel finish together.
     */
    private static final long ANIMATION_DURATION_MS = 250L;

    private View dimmedView;
    private LinearLayout panel;
    private LinearLayout itemsContainer;

    /**
     * Passed to getIcon10x10 while item views are built. It is set only in newInstance, so it must
     * be set before setGames to affect the icons.
     */
    private boolean loginState;
    /**
     * Defaults to the right hand, so hiddenTranslation returns a positive offset until
     * setHandRight says otherwise.
     */
    private boolean handRight = true;
    /**
     * Makes repeated open() or close() calls no-ops, and is read again by the close end actions.
     */
    private boolean opened;
    private OnGameClickListener onGameClickListener;
    /**
     * The games passed to setGames are copied in here, so later changes to the caller's list don't
     * change this one.
     */
    private final List<LobbyGameInfo> games = new ArrayList<>();

    /**
     * Inflated against the parent for its layout params but not attached; the caller adds it.
     */
    public static MultipleGamesWheelView newInstance(Context context, ViewGroup parent, boolean loginState, boolean handRight) {
        // The layout root must be this class for the cast to work. Passing false adds parent's
        // layout params without attaching the view.
        MultipleGamesWheelView view = (MultipleGamesWheelView) LayoutInflater.from(context)
                .inflate(R.layout.view_multiple_games_wheel, parent, false);
        view.loginState = loginState;
        // By now inflation has run onFinishInflate, so panel is bound; calling this earlier would
        // fail on a null panel.
        view.setHandRight(handRight);
        return view;
    }

    public MultipleGamesWheelView(Context context) {
        super(context);
    }

    public MultipleGamesWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleGamesWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so they are looked up here and not
        // in the constructors.
        dimmedView = findViewById(R.id.games_wheel_dimmed_view);
        panel = (LinearLayout) findViewById(R.id.games_wheel_panel);
        itemsContainer = (LinearLayout) findViewById(R.id.games_wheel_items);
        ((TextView) findViewById(R.id.games_wheel_title)).setText(I18N.get("MULTI_GAME_WHEEL_TITLE"));

        // A tap anywhere on the backdrop outside the panel closes the panel.
        dimmedView.setOnClickListener(v -> close());
        // The view starts closed, matching opened being false.
        dimmedView.setVisibility(GONE);
        panel.setVisibility(GONE);
    }

    private void setHandRight(boolean handRight) {
        this.handRight = handRight;
        // The panel must sit in a FrameLayout for this cast. END puts it on the right-hand side
        // and START on the left.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        params.gravity = handRight ? Gravity.END : Gravity.START;
        panel.setLayoutParams(params);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setGames(List<LobbyGameInfo> games) {
        // A null list is treated as empty, which leaves the panel with no items.
        this.games.clear();
        if (games != null) {
            this.games.addAll(games);
        }
        // Old item views are dropped first, so calling this again replaces the items instead of
        // adding to them.
        itemsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final LobbyGameInfo game : this.games) {
            // Inflated with itemsContainer for its layout params but not attached; it is added at
            // the end of the loop.
            View item = inflater.inflate(R.layout.view_multiple_games_wheel_item, itemsContainer, false);
            ((TextView) item.findViewById(R.id.games_wheel_item_name)).setText(game.getName());
            ImageView icon = (ImageView) item.findViewById(R.id.games_wheel_item_icon);
            // Games without icons get the placeholder drawable directly, with no image load.
            if (game.getIcons() != null) {
                GlideImageProvider.ImageLoaderBuilder.forView(icon)
                        .path(game.getIcons().getIcon10x10(loginState))
                        .placeholder(R.drawable.placeholder_logo)
                        .build();
            } else {
                icon.setImageResource(R.drawable.placeholder_logo);
            }
            // Each listener captures its own game, so a tap reports the game of that row.
            item.setOnClickListener(v -> onGameClicked(game));
            itemsContainer.addView(item);
        }
    }

    @Override
    public void setOnGameClickListener(OnGameClickListener listener) {
        this.onGameClickListener = listener;
    }

    @Override
    public void open() {
        // A second open() while already open would restart the slide from off screen, so it is
        // ignored.
        if (opened) {
            return;
        }
        opened = true;
        // Alpha is set to 0 right after the backdrop becomes visible, so it fades in instead of
        // flashing at full opacity.
        dimmedView.setVisibility(VISIBLE);
        dimmedView.setAlpha(0f);
        dimmedView.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();

        panel.setVisibility(VISIBLE);
        // The panel is placed off screen on the player's side first, then slides to its resting
        // position at 0.
        panel.setTranslationX(hiddenTranslation());
        panel.animate().translationX(0f).setDuration(ANIMATION_DURATION_MS).start();
    }

    @Override
    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        // The backdrop is hidden only once the fade ends. The end action checks opened again, so
        // an open() that arrives during the fade is not undone by this action.
        dimmedView.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS)
                .withEndAction(() -> {
                    if (!opened) dimmedView.setVisibility(GONE);
                }).start();
        // The panel slides back to the same off-screen offset that open() starts from.
        panel.animate().translationX(hiddenTranslation()).setDuration(ANIMATION_DURATION_MS)
                .withEndAction(() -> {
                    if (!opened) panel.setVisibility(GONE);
                }).start();
    }

    private void onGameClicked(LobbyGameInfo game) {
        // The panel closes before the listener runs. close() does nothing if the panel is already
        // closed, and the game is still reported.
        close();
        if (onGameClickListener != null) {
            onGameClickListener.onGameClick(game);
        }
    }

    /**
     * Off screen on the player's side: to the right for the right hand, to the left otherwise.
     */
    private float hiddenTranslation() {
        // Before the first layout the panel width is 0, so the configured width is used instead.
        // For example, with a width of 300 a right hand gives 300, sliding the panel off to the
        // right, and a left hand gives -300.
        int width = panel.getWidth() > 0 ? panel.getWidth() : getResources().getDimensionPixelSize(R.dimen.games_wheel_width);
        return handRight ? width : -width;
    }
}
