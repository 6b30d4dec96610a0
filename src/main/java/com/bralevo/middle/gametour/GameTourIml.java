package com.bralevo.middle.gametour;

import android.app.Activity;

import com.bralevo.game.GameLayer;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.game.GameTour;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the games of a game tour one after another. The tour starts with its first game; the game
 * menu switches to the next one, and leaving the game, or starting a game that is not part of the
 * tour, ends it. Leaving its last game completes the tour and opens the tour's finish screen. Games
 * are played for real when the player is logged in, else in fun mode.
 */
public class GameTourIml implements GameTour {

    private static final String LOG_TAG = GameTourIml.class.getSimpleName();
    private static final String ANALYTICS_SOURCE = "Game Tour";

    private final GameLayer gameLayer;
    private final LobbyRepository lobbyRepository;
    private final UserService userService;
    private final Lobby lobby;

    private GameTourModel gameTour;
    private List<String> games = new ArrayList<>();
    private int currentIndex = -1;
    private Activity activity;
    private QuickGameSwitch.Callback callback;

    public GameTourIml(GameLayer gameLayer, LobbyRepository lobbyRepository, UserService userService, Lobby lobby) {
        this.gameLayer = gameLayer;
        this.lobbyRepository = lobbyRepository;
        this.userService = userService;
        this.lobby = lobby;
    }

    /**
     * Games of the tour that the lobby does not know are skipped. A tour without known games is
     * not started.
     */
    @Override
    public void startGameTour(Activity activity, GameTourModel model) {
        List<String> tourGames = new ArrayList<>();
        for (String gameId : model.getGames()) {
            if (lobbyRepository.getLobbyGame(gameId) != null) {
                tourGames.add(gameId);
            }
        }
        if (tourGames.isEmpty()) {
            Logger.w(LOG_TAG, "Game tour " + model.getId() + " has no known games");
            return;
        }
        gameTour = model;
        games = tourGames;
        currentIndex = 0;
        launch(activity, games.get(currentIndex), false);
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGameStart(String gameCode) {
        if (gameTour == null || gameCode == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).equalsIgnoreCase(gameCode)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            currentIndex = index;
        } else {
            finishGameTour();
        }
    }

    @Override
    public void onPause() {
        activity = null;
    }

    @Override
    public void setCallback(QuickGameSwitch.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isInGameTour() {
        return gameTour != null;
    }

    @Override
    public boolean nextGameIsAvailable() {
        return gameTour != null && currentIndex + 1 < games.size();
    }

    @Override
    public void switchToNextGame() {
        if (!nextGameIsAvailable() || activity == null) {
            return;
        }
        if (callback != null) {
            callback.onGameSwitch(currentIndex);
        }
        currentIndex++;
        launch(activity, games.get(currentIndex), true);
        if (callback != null) {
            callback.onGameSwitched(currentIndex);
        }
    }

    /**
     * With startNextGameTour the tour goes on with its next game when there is one; otherwise the
     * tour ends, on its finish screen when the game left was its last one.
     */
    @Override
    public void onGameExit(boolean startNextGameTour) {
        if (gameTour == null) {
            return;
        }
        if (startNextGameTour && nextGameIsAvailable()) {
            switchToNextGame();
        } else {
            if (!nextGameIsAvailable() && activity != null) {
                lobby.openGameTourFinishPage(activity, gameTour, MultipleGamesActivity.GAME_TOUR_FINISH_REQUEST_CODE);
            }
            finishGameTour();
        }
    }

    private void launch(Activity activity, String gameId, boolean gameSwitch) {
        LobbyGameInfo gameInfo = lobbyRepository.getLobbyGame(gameId);
        LaunchGameParams params = new LaunchGameParams()
                .gameInfo(gameInfo)
                .realMode(userService.getUserState().isLoggedIn)
                .analyticParams(GameLayer.Helper.analyticsParams(ANALYTICS_SOURCE));
        if (gameSwitch) {
            gameLayer.switchGame(activity, params);
        } else {
            gameLayer.startGame(activity, params);
        }
    }

    private void finishGameTour() {
        gameTour = null;
        games = new ArrayList<>();
        currentIndex = -1;
    }
}
