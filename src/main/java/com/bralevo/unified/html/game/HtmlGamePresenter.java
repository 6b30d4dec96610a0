/*
 * Runs an HTML game screen: on resume it fetches the game URL from the model and hands it to the
 * view. It then reacts to page events, to links to other games and to commands from the game page.
 * The hasResponse and isLoadingUrl flags gate fetching, so a resume refetches only when no URL has
 * been delivered and none is in flight. Commands that open another screen clear hasResponse so the
 * game loads afresh on return. Command handlers are registered in onStart and removed in onStop.
 */
package com.bralevo.unified.html.game;

import android.content.Context;

import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.unified.commons.GamePreferences;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.GameContract;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;

import rx.Subscription;
import rx.functions.Action1;

public class HtmlGamePresenter implements HtmlGameContract.Presenter, HtcmdCommandHandler {

    private final HtmlGameContract.Model model;
    private final HtmlGameContract.View view;
    private final GameContract.Navigator navigator;

    private GamePreferences gamePreferences;
    /**
     * True once a URL has reached the view. Errors while paused and commands that leave the game
     * clear it, which makes the next onResume fetch again.
     */
    private boolean hasResponse;
    private boolean isViewResumed;
    private Subscription getGameUrlSubscription;
    private long startEventTime;
    private boolean isLoadingUrl;

    /**
     * Keeps onPageStarted from showing the splash again for later pages inside the game.
     */
    private boolean isSplashScreenWasShown = false;

    private final Action1<String> onSuccess = new Action1<String>() {
        @Override
        public void call(String url) {
            isLoadingUrl = false;
            hasResponse = true;
            view.loadGame(url);
        }
    };

    /**
     * Errors after a URL was delivered are ignored. Otherwise a lost connection shows the
     * no-internet message if the view is resumed, and any other failure goes through
     * onWebViewError.
     */
    private final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            isLoadingUrl = false;
            if (!hasResponse) {
                if (throwable instanceof HtmlGameContract.NoInternetException) {
                    if (isViewResumed) {
                        view.showNoInternetError();
                    } else {
                        hasResponse = false;
                    }
                } else {
                    onWebViewError();
                }
            }
        }
    };

    public HtmlGamePresenter(HtmlGameContract.Model model, HtmlGameContract.View view, GameContract.Navigator navigator,
                             GamePreferences gamePreferences) {
        this.model = model;
        this.view = view;
        this.navigator = navigator;
        this.gamePreferences = gamePreferences;
    }

    @Override
    public void onStart() {
        // Each command name here routes to onCommand below, whose switch must handle the same
        // names.
        model.registerHtcmdCommandHandler("goToHomePage", this);
        model.registerHtcmdCommandHandler("goToLobby", this);
        model.registerHtcmdCommandHandler("goToCashier", this);
        model.registerHtcmdCommandHandler("playForReal", this);
        model.registerHtcmdCommandHandler("logout", this);
        model.registerHtcmdCommandHandler("withdrawal", this);
        model.registerHtcmdCommandHandler("transaction", this);
        model.registerHtcmdCommandHandler("goToExternalPage", this);
        model.registerHtcmdCommandHandler("liveOpenUrl", this);
    }

    @Override
    public void onResume() {
        isViewResumed = true;
        loadGame();
    }

    @Override
    public void onPause() {
        isViewResumed = false;
        // isLoadingUrl is reset when the request is cancelled, so the next resume fetches again.
        if (getGameUrlSubscription != null && !getGameUrlSubscription.isUnsubscribed()) {
            getGameUrlSubscription.unsubscribe();
            isLoadingUrl = false;
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registrations made in onStart, so commands reach this presenter only
        // between onStart and onStop.
        model.unregisterHtcmdCommandHandler(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void saveWindowSessionId(Context context, String gameId, String windowSessionId) {
        gamePreferences.saveWindowSessionId(gameId, windowSessionId);
    }

    @Override
    public void removeWindowSessionId(Context context, String gameId) {
        gamePreferences.removeWindowSessionId(gameId);
    }

    @Override
    public void onBackButtonClicked() {
        view.closeGame(true);
    }

    @Override
    public void onPageTimeout() {
        onWebViewError();
    }

    @Override
    public void onPageStarted(String url) {
        // Start time for the launching-time event sent from onPageFinished.
        startEventTime = System.currentTimeMillis();
        if(!isSplashScreenWasShown) {
            isSplashScreenWasShown = true;
            view.showGameSplashScreen();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returns true, stopping the web view, only when the model identifies the URL as another
        // game. An installed game is opened directly. Otherwise its info page opens and
        // hasResponse is cleared, so this game reloads on return.
        boolean stopLoading = false;
        String gameId = model.isUrlToGame(url);
        if (gameId != null) {
            if (model.isGameInstalled(gameId)) {
                navigator.goToGame(gameId);
            } else {
                hasResponse = false;
                navigator.openGameInfo(gameId);
            }
            stopLoading = true;
        }
        return stopLoading;
    }

    @Override
    public void onPageFinished(String url) {
        // The launching time runs from the last onPageStarted to this call.
        GameAnalytics.get().getTracker().sendEvent(Events.multiStepEvent("game_launching_time", startEventTime)
                .withPlaceholder("{gameId}", model.getGameId()));
        view.hideGameSplashScreen();
        view.onGameLoaded();
        // Stored after every finished page so that isUrlToGame compares later links against this
        // page.
        model.setCurrentUrl(url);
    }

    @Override
    public void onWebViewError() {
        // While paused no error is shown; clearing hasResponse instead makes the next resume fetch
        // the URL again.
        if (isViewResumed) {
            view.showBlankPage();
            view.showError();
        } else {
            hasResponse = false;
        }
    }

    @Override
    public void onLoggedIn() {
        reload();
    }

    @Override
    public void reload() {
        view.reload();
    }

    @Override
    public void onCommand(Htcmd command) {
        // Unknown actions are ignored. Screens opened from the game clear hasResponse so the game
        // is fetched again on return, while liveOpenUrl sets it so the game is not refetched.
        switch (command.getAction()) {
            case "goToHomePage":
            case "goToLobby":
                view.goToLobby();
                break;
            case "goToCashier":
                trackEvent(I18N.get("LOBBY_BUTTON_DEPOSIT"));
                view.openDeposit();
                hasResponse = false;
                break;
            case "playForReal":
                view.showLogin();
                // Only in redirect mode does playing for real lead to a new URL fetch on the next
                // resume.
                if (isRedirectMode()) {
                    hasResponse = false;
                }
                break;
            case "logout":
                view.logout();
                view.goToLobby();
                break;
            case "withdrawal":
                trackEvent(I18N.get("LOBBY_MENU_WITHDRAW"));
                view.openWithdrawal();
                hasResponse = false;
                break;
            case "transaction":
                trackEvent(I18N.get("GAMEUI_MENU_TRANSACTIONS"));
                view.openTransactions();
                hasResponse = false;
                break;
            case "goToExternalPage":
                // The command's data takes priority over its pageUrl value when present.
                view.openExternalPage(command.getData() != null ? command.getData() : command.get("pageUrl"), command.get("title"), model.getGameId());
                hasResponse = false;
                break;
            case "liveOpenUrl":
                view.openExternalPage(command.get("url"), command.get("title"), model.getGameId());
                hasResponse = true;
                break;
        }
    }

    @Override
    public void sendEvent(String eventName) {
        // Maps web event names to localized page titles for tracking; other names send nothing.
        switch (eventName) {
            case "deposit":
                trackEvent(I18N.get("LOBBY_BUTTON_DEPOSIT"));
                break;
            case "withdraw":
                trackEvent(I18N.get("LOBBY_MENU_WITHDRAW"));
                break;
            case "balance-transfer":
                trackEvent(I18N.get("GAMEUI_MENU_TRANSFER_FUNDS"));
                break;
        }
    }

    @Override
    public boolean isRedirectMode() {
        return model.isRedirectMode();
    }

    public void trackEvent(String page) {
        GameAnalytics.get().getTracker().sendEvent(Events.just("page_visit_in_game")
                .withPlaceholder("{title}", page));
    }

    private void loadGame() {
        // Skipped when a URL was delivered or a request is running, so repeated resumes do not
        // stack requests.
        if (!hasResponse && !isLoadingUrl) {
            isLoadingUrl = true;
            // Game ids with the gpas_ prefix get a blank page before the splash appears.
            if (model.isGpasGame()) {
                view.showBlankPage();
            }
            view.showGameSplashScreen();
            getGameUrlSubscription = model.getGameUrl().subscribe(onSuccess, onError);
        }
    }
}
