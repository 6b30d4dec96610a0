/*
 * Declares the model, presenter and view roles of an HTML game screen as nested interfaces under
 * the shared game contract. The presenter drives the flow. It asks the model for the game URL as a
 * single asynchronous value and tells the view to load it. It also reacts to page callbacks and to
 * web commands that the model routes to registered handlers.
 */
package com.bralevo.unified.html.game;

import android.content.Context;

import com.bralevo.unified.commons.game.GameContract;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;

import rx.Single;

public interface HtmlGameContract extends GameContract {

    interface Model {
        Single<String> getGameUrl();
        /**
         * Returns a game id rather than a flag: the id of another game that the URL opens, or null
         * when the URL is not a switch to another game.
         */
        String isUrlToGame(String url);
        void registerHtcmdCommandHandler(String commandName, HtcmdCommandHandler commandHandler);
        void unregisterHtcmdCommandHandler(HtcmdCommandHandler commandHandler);
        boolean isGameInstalled(String gameId);
        boolean isGpasGame();
        boolean isRedirectMode();
        void setCurrentUrl(String currentUrl);
        void setRealMode(boolean isRealMode);
        String getGameId();
    }

    interface Presenter {
        void onStart();
        void onResume();
        void onPause();
        void onStop();
        void onDestroy();
        void saveWindowSessionId(Context context, String gameId, String windowSessionId);
        void removeWindowSessionId(Context context, String gameId);
        void onBackButtonClicked();
        void onPageTimeout();
        void onPageStarted(String url);
        boolean shouldOverrideUrlLoading(String url);
        void onPageFinished(String url);
        void onLoggedIn();
        void onWebViewError();
        void reload();
        void sendEvent(String gaEventName);
        boolean isRedirectMode();
    }

    interface View extends GameContract.View {
        void showGameSplashScreen();
        void hideGameSplashScreen();
        void loadGame(String url);
        void closeGame(boolean isFinished);
        void showLogin();
        void goToLobby();
        void showBlankPage();
        void reload();
        void onGameLoaded();
        void openExternalPage(String url, String title, String gameId);
        void openDeposit();
        void openWithdrawal();
        void openTransactions();
        void showError();
        void showNoInternetError();
        void logout();
    }

    /**
     * Sent through the game URL Single when the device has no connection, so the presenter can
     * tell this failure apart from others.
     */
    class NoInternetException extends Throwable {
    }
}
