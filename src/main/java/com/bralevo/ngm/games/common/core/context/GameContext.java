package com.bralevo.ngm.games.common.core.context;

import com.bralevo.ngm.games.common.core.model.GameLimits;
import com.bralevo.ngm.games.common.core.model.GameMode;
import com.bralevo.ngm.games.common.core.model.MoneyFormat;
import com.bralevo.ngm.games.common.core.model.Regulations;
import com.bralevo.ngm.games.common.core.model.User;
import com.bralevo.ngm.games.common.core.model.config.GameConfiguration;
import com.bralevo.ngm.games.common.core.platform.PlatformMessenger;

/**
 * State of the running game that the game and its host share. Each getter returns what was set
 * last, or null (false, 0) when nothing was set since the last reset.
 */
public final class GameContext {

    private static volatile PlatformMessenger platformMessenger;
    private static volatile User user;
    private static volatile Regulations regulations;
    private static volatile MoneyFormat moneyFormat;
    private static volatile GameConfiguration config;
    private static volatile GameMode gameMode;
    private static volatile GameLimits limits;
    private static volatile long balance;
    private static volatile boolean casinoLoggedIn;
    private static volatile boolean soundMuted;

    private GameContext() {
    }

    /**
     * The messenger to the platform that hosts the game.
     */
    public static PlatformMessenger cp() {
        return platformMessenger;
    }

    public static void setPlatformMessenger(PlatformMessenger messenger) {
        platformMessenger = messenger;
    }

    public static User user() {
        return user;
    }

    public static void setUser(User value) {
        user = value;
    }

    public static Regulations regulations() {
        return regulations;
    }

    public static void setRegulations(Regulations value) {
        regulations = value;
    }

    public static MoneyFormat moneyFormat() {
        return moneyFormat;
    }

    public static void setMoneyFormat(MoneyFormat value) {
        moneyFormat = value;
    }

    public static GameConfiguration config() {
        return config;
    }

    public static void setConfig(GameConfiguration value) {
        config = value;
    }

    public static GameLimits limits() {
        return limits;
    }

    public static void setLimits(GameLimits value) {
        limits = value;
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
     * login). The messengers, the sound setting and what the game read from its configuration and
     * the regulations stay.
     */
    public static void reset() {
        user = null;
        gameMode = null;
        balance = 0L;
        casinoLoggedIn = false;
    }
}
