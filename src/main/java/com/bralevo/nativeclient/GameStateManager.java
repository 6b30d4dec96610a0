/*
 * Process-wide game state in volatile static fields, so other threads see updates; the two fields
 * are set separately, not atomically.
 */
package com.bralevo.nativeclient;

/**
 * Which native game, if any, is running in this process.
 */
public final class GameStateManager {

    private static volatile boolean inGame;
    private static volatile String currentGameCode;

    private GameStateManager() {
    }

    public static boolean isInGame() {
        return inGame;
    }

    public static void setInGame(boolean isInGame) {
        inGame = isInGame;
    }

    public static String getCurrentGameCode() {
        return currentGameCode;
    }

    public static void setCurrentGameCode(String gameCode) {
        currentGameCode = gameCode;
    }

    public static boolean isGameRunning(String gameCode) {
        // True only when a game is flagged running and its code equals gameCode; null never
        // matches.
        return inGame && gameCode != null && gameCode.equals(currentGameCode);
    }
}
