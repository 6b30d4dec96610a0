/*
 * Declares what a game host offers a running game: navigation to the lobby or login, launching and
 * finishing games, and reacting to alerts, autoplay, hand side and load progress. It also covers
 * regulation checks around launching and closing games.
 */
package com.bralevo.unified.commons.game;

import android.os.Bundle;

import com.bralevo.unified.commons.GamesLobbyInterface;

public interface GameWrapper {

    void goToLobbyMainScreen();
    void goToLobby();
    void showLogin();
    GamesLobbyInterface getLobby();
    void launchGame(LaunchGameParams params);
    void onAlert(int id, int alertType, Bundle args);
    void openGameAdvisor(String currentGameNumber, boolean startFromMenu);
    void finishGame(int resultCode);
    boolean canShowRegulationClock(boolean isDemoGame);
    void onGameStateChanged(int playerState, boolean isRoundState);
    void onAutoPlayStarted();
    void onAutoPlayStopped();
    void onChangeLeftRightHand(boolean isRightHand);
    void onGameLoaded(int progress);
    void launchNgmGameWithRegulationCheck(LaunchGameParams gameParams);
    void closeGameWithRegulation(Runnable action);
    int getNumberOfOpenedGames();
}
