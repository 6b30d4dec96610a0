/*
 * Starts hidden. After init(Navigator, MiddleLayer) has styled it and stored its collaborators,
 * each onGameDownloaded call fills in the game's name, button label and icon. It then shows the
 * bar and restarts one shared hide timer. Tapping the bar or its button cancels the timer, hides
 * the bar and asks the navigator to launch the game last announced. Detaching from the window
 * cancels a pending hide.
 */
package com.bralevo.unified.recentlydownloaded;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Bar at the bottom of the lobby announcing a game that finished downloading, with a button that
 * starts it. It hides itself after a few seconds; a newer download replaces the game shown.
 */
public class RecentlyDownloadedToast extends LinearLayout {

    public interface Navigator {
        void runGame(LaunchGameParams params);
    }

    /**
     * How long the bar stays visible after the latest download, in milliseconds.
     */
    private static final long SHOW_DURATION_MS = 5000L;

    private ImageView icon;
    private TextView text;
    private Button playButton;
    private Navigator navigator;
    private MiddleLayer middleLayer;
    private LobbyGameInfo gameInfo;
    /**
     * One shared Runnable instance, so that removeCallbacks can find and cancel the hide that is
     * already posted.
     */
    private final Runnable hideRunnable = () -> setVisibility(GONE);

    public RecentlyDownloadedToast(Context context) {
        super(context);
        init(context);
    }

    public RecentlyDownloadedToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecentlyDownloadedToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. Both the play button and the whole bar start the game, and
     * the bar stays hidden until a download is announced.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_background));
        LayoutInflater.from(context).inflate(R.layout.view_recently_downloaded_toast, this, true);
        icon = findViewById(R.id.recently_downloaded_icon);
        text = findViewById(R.id.recently_downloaded_text);
        playButton = findViewById(R.id.recently_downloaded_play);
        playButton.setOnClickListener(v -> play());
        setOnClickListener(v -> play());
        setVisibility(GONE);
    }

    /**
     * Must run before onGameDownloaded, which ignores every call while middleLayer is null. The
     * toast style and its label and button sub-styles are each applied only when the configuration
     * has them.
     */
    public void init(Navigator navigator, MiddleLayer middleLayer) {
        this.navigator = navigator;
        this.middleLayer = middleLayer;
        Style style = middleLayer.getLobbyRepository().getCommonStyles()
                .get(LobbyCommonStyles.CONFIG_RECENTLY_PLAYED_TOAST);
        if (style != null) {
            StyleHelper.applyViewStyle(this, style);
            Style labelStyle = style.getContentStyle("label:text");
            if (labelStyle != null) {
                StyleHelper.applyLabelStyle(text, labelStyle);
            }
            Style buttonStyle = style.getContentStyle("button:play");
            if (buttonStyle != null) {
                StyleHelper.applyButtonStyle(playButton, buttonStyle);
            }
        }
    }

    public void onGameDownloaded(LobbyGameInfo gameInfo) {
        if (middleLayer == null || gameInfo == null) {
            return;
        }
        this.gameInfo = gameInfo;
        text.setText(I18N.getFormatted("LOBBY_RECENTLY_DOWNLOADED_MESSAGE", gameInfo.getName()));
        playButton.setText(I18N.get("LOBBY_RECENTLY_DOWNLOADED_PLAY"));
        // The icon size variant depends on whether the user is logged in. Without icons the
        // previous image is recycled, so the last game's icon does not stay.
        if (gameInfo.getIcons() != null) {
            boolean loggedIn = middleLayer.getUserService().getUserState().isLoggedIn;
            new GlideImageProvider().setImageURI(icon, gameInfo.getIcons().getIcon10x10(loggedIn));
        } else {
            new GlideImageProvider().recycleImage(icon);
        }
        setVisibility(VISIBLE);
        // Restarts the timer: a second download at 3000 ms keeps the bar up until 8000 ms rather
        // than 5000 ms.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_DURATION_MS);
    }

    private void play() {
        // Does nothing until both a navigator is set and a game has been announced.
        if (navigator != null && gameInfo != null) {
            removeCallbacks(hideRunnable);
            setVisibility(GONE);
            navigator.runGame(new LaunchGameParams().gameInfo(gameInfo));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending hide so it does not run after the view has left the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
