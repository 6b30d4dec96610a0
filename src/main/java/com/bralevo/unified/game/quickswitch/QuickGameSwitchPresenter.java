/*
 * Drives the quick game switch view from the GameSwitcher's previous and next game streams. On
 * attach it subscribes to both streams. Each non-null game is cached with its label and pushed to
 * the view, and detaching unsubscribes. A swipe action switches to the cached game. The dispatcher
 * may take over the switch, otherwise it runs at once. It needs an attached activity and tells the
 * callback before and after GameLayer.switchGame. The tip is shown and hidden until onCloseTip
 * records it in Settings as shown.
 */
package com.bralevo.unified.game.quickswitch;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;

import com.bralevo.game.GameLayer;
import com.bralevo.game.GameSwitcher;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.game.user.UserGameService;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class QuickGameSwitchPresenter implements QuickGameSwitchContract.Presenter {

    private final UserService userService;
    private final QuickGameSwitchContract.View view;
    private final Settings settings;
    private final GameLayer gameLayer;
    private final GameSwitcher gameSwitcher;
    /**
     * Created in onAttachedToWindow, so onDetachedFromWindow must come after an attach or
     * subscriptions is still null.
     */
    private CompositeSubscription subscriptions;
    private Activity activity;

    /**
     * Hold the latest non-null games and labels. A null emission keeps the earlier values, and
     * they stay set after detach.
     */
    private LobbyGameInfo nextGameInfo;
    private LobbyGameInfo previousGameInfo;
    private String nextText;
    private String previousText;
    private QuickGameSwitch.Dispatcher dispatcher;
    private QuickGameSwitch.Callback callback;
    private UserGameService userGameService;

    public QuickGameSwitchPresenter(
            QuickGameSwitchContract.View view, IMiddleLayer middleLayer, UserGameService userGameService) {
        this.view = view;
        gameLayer = middleLayer.getGameLayer();
        gameSwitcher = gameLayer.getGameSwitcher();
        settings = middleLayer.getSettings();
        userService = middleLayer.getUserService();
        this.userGameService = userGameService;
    }

    @Override
    public void setDispatcher(QuickGameSwitch.Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void setCallback(QuickGameSwitch.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow(Activity activity, final boolean isLoggedIn) {
        this.activity = activity;
        subscriptions = new CompositeSubscription();

        Subscription previousSubscription = gameSwitcher.getPrevious().subscribe(
                new Action1<LobbyGameInfo>() {
                    @Override
                    public void call(LobbyGameInfo lobbyGameInfo) {
                        // Null emissions are ignored, so the view keeps showing the last game it
                        // got.
                        if (lobbyGameInfo != null) {
                            previousGameInfo = lobbyGameInfo;
                            previousText = I18N.getFormatted("LOBBY_GAME_SWITCH_SWIPE_FORMAT", previousGameInfo.getName());
                            // The icon variant depends on the login state passed at attach, which
                            // is captured by this listener.
                            view.showPreviousGameSwitch(lobbyGameInfo.getIcons().getIcon5x5Bg(isLoggedIn), previousText);
                        }
                    }
                });
        subscriptions.add(previousSubscription);

        Subscription nextSubscription = gameSwitcher.getNext().subscribe(
                new Action1<LobbyGameInfo>() {
                    @Override
                    public void call(LobbyGameInfo lobbyGameInfo) {
                        if (lobbyGameInfo != null) {
                            nextGameInfo = lobbyGameInfo;
                            nextText = I18N.getFormatted("LOBBY_GAME_SWITCH_SWIPE_FORMAT", nextGameInfo.getName());
                            view.showNextGameSwitch(lobbyGameInfo.getIcons().getIcon5x5Bg(isLoggedIn), nextText);
                        }
                    }
                });
        subscriptions.add(nextSubscription);
    }

    @Override
    public void onDetachedFromWindow() {
        activity = null;
        // Stops both stream listeners at once. With activity cleared, a later switch action does
        // nothing until the next attach.
        subscriptions.unsubscribe();
    }

    @Override
    public void onHideSwitches() {
        view.disableSwipe();
        view.hideSwitchViews();
        // While the tip has not been dismissed, hiding the switches also hides it. nextText is
        // still null if no next game has arrived yet.
        if (!settings.isQuickGameSwitchingTooltipShown()) {
            view.hideTip(nextText);
        }

    }

    @Override
    public void onShowSwitches() {
        view.showSwitchViews();
        view.enableSwipe();
    }

    @Override
    public void onNextGameSwitchInitialized() {
        if (!settings.isQuickGameSwitchingTooltipShown()) {
            view.showTip(I18N.get("LOBBY_GAME_SWITCH_TOP_TIP"), I18N.get("LOBBY_GAME_SWITCH_NEXT_TIP"));
        }
    }

    @Override
    public void onCloseTip() {
        // Records the tip as shown, so onNextGameSwitchInitialized and onHideSwitches skip it from
        // now on.
        settings.setQuickGameSwitchingTooltipShown(true);
        view.hideTip(nextText);
    }

    @Override
    public void onPreviousGameSwitchAction() {
        // Does nothing until the previous stream has sent a game.
        if (previousGameInfo != null) {
            switchGame(previousGameInfo, true);
        }
    }

    @Override
    public void onNextGameSwitchAction() {
        if (nextGameInfo != null) {
            switchGame(nextGameInfo, false);
        }
    }

    /**
     * left is true for the previous game and false for the next one. It only picks the analytics
     * label.
     */
    private void switchGame(final LobbyGameInfo gameInfo, final boolean left) {
        Action0 gameSwitchAction = new Action0() {
            @Override
            public void call() {
                performGameSwitch(gameInfo, left);
            }
        };

        // The dispatcher may take over the switch; otherwise it runs right away
        if (dispatcher == null || !dispatcher.onDispatchGameSwitch(gameSwitchAction)) {
            gameSwitchAction.call();
        }
    }

    private void performGameSwitch(LobbyGameInfo gameInfo, boolean left) {
        // Without an activity, for example before attach or after detach, the switch is dropped
        // and no callback runs.
        if (activity != null) {
            // Swiping stays off after the switch. In this class only onShowSwitches turns it back
            // on.
            view.disableSwipe();
            int engineType = gameInfo.getEngineType();
            // onGameSwitch runs before the launch and onGameSwitched after switchGame returns,
            // both with the target's engine type.
            notifyGameSwitch(engineType);
            Bundle options = ActivityOptions.makeCustomAnimation(
                    activity,
                    R.anim.switch_game_in,
                    R.anim.switch_game_out)
                    .toBundle();

            gameLayer.switchGame(
                    activity,
                    new LaunchGameParams()
                            .gameInfo(gameInfo)
                            .options(options)
                            .realMode(userGameService.isRealMode() && userService.getUserState().isLoggedIn)
                            .analyticParams(GameLayer.Helper.analyticsParams(
                                    "Quick Switch", left ? "Left" : "Right")));
            notifyGameSwitched(engineType);
        }
    }

    private void notifyGameSwitch(int engineType) {
        if (callback != null) {
            callback.onGameSwitch(engineType);
        }
    }

    private void notifyGameSwitched(int engineType) {
        if (callback != null) {
            callback.onGameSwitched(engineType);
        }
    }
}
