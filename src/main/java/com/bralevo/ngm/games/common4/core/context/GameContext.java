package com.bralevo.ngm.games.common4.core.context;

import com.bralevo.ngm.games.common4.core.model.GameMode;
import com.bralevo.ngm.games.common4.core.model.MoneyFormatter;
import com.bralevo.ngm.games.common4.core.model.User;
import com.bralevo.ngm.games.common4.core.model.config.GameConfiguration;
import com.bralevo.ngm.games.common4.core.platform.IPlatformMessenger;

/**
 * State of the running game that the game and its host share. Each getter returns what was set
 * last, or null (false, 0) when nothing was set since the last reset.
 */
public final class GameContext {

    private static volatile IPlatformMessenger platformMessenger;
    private static volatile GameConfiguration config;
    private static volatile MoneyFormatter moneyFormatter = new MoneyFormatter();
    private static volatile User user;
    private static volatile GameMode gameMode;
    private static volatile long balance;
    private static volatile boolean casinoLoggedIn;
    private static volatile boolean soundMuted;

    private GameContext() {
    }

    /**
     * The messenger to the platform that hosts the game.
     */
    public static IPlatformMessenger cp() {
        return platformMessenger;
    }

    public static void setPlatformMessenger(IPlatformMessenger messenger) {
        platformMessenger = messenger;
    }

    public static GameConfiguration config() {
        return config;
    }

    public static void setConfig(GameConfiguration value) {
        config = value;
    }

    public static MoneyFormatter moneyFormatter() {
        return moneyFormatter;
    }

    public static void setMoneyFormatter(MoneyFormatter value) {
        moneyFormatter = value;
    }

    public static User user() {
        return user;
    }

    public static void setUser(User value) {
        user = value;
    }

    public static GameMode gameMode() {
        return gameMode;
    }

    public static void setGameMode(GameMode value) {
        gameMode = value;
    }

    /**
     * In cents.
     */
    public static long balance() {
        return balance;
    }

    public static void setBalance(long value) {
        balance = value;
    }

    public static boolean isCasinoLoggedIn() {
        return casinoLoggedIn;
    }

    public static void setCasinoLoggedIn(boolean value) {
        casinoLoggedIn = value;
    }

    public static boolean isSoundMuted() {
        return soundMuted;
    }

    public static void setSoundMuted(boolean value) {
        soundMuted = value;
    }

    /**
     * Forgets the player and what the platform told about the session (mode, balance, casino
     * login). The messenger and the sound setting stay.
     */
    public static void reset() {
        user = null;
        gameMode = null;
        balance = 0L;
        casinoLoggedIn = false;
    }
}
