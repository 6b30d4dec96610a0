/*
 * Stand-in for the game framework (headless, no drawing): the running table game: its engine, config
 * items, settings and state, as the game sets them.
 */
package com.bralevo.ngm.games.common.table.card.context;

import com.bralevo.ngm.games.common.table.card.model.engine.IBjEngine;

public final class BjGame {

    private static IBjEngine engine;
    private static BjConfig config = new BjConfig();
    private static BjSettings settings = new BjSettings();
    private static BjState state = new BjState();

    private BjGame() {
    }

    public static IBjEngine engine() {
        return engine;
    }

    public static void setEngine(IBjEngine value) {
        engine = value;
    }

    public static BjConfig config() {
        return config;
    }

    public static <T> T configItem(String name) {
        return config.getConfigItem(name);
    }

    public static BjSettings settings() {
        return settings;
    }

    public static BjState state() {
        return state;
    }

    /**
     * Fresh config, settings and state, and no engine.
     */
    public static void reset() {
        engine = null;
        config = new BjConfig();
        settings = new BjSettings();
        state = new BjState();
    }
}
