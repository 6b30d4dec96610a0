/*
 * Stand-in for the game framework (headless, no drawing): the running roulette game: the platform
 * messenger of the game context, the engine's bet places, the settings, the config features and
 * whether a deal runs, as the game sets them.
 */
package com.bralevo.ngm.games.common.table.roulette.project;

import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.platform.PlatformMessenger;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetPlace;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class RouletteGame {

    public static class Engine {

        private final Map<Integer, BetPlace> betPlaces = new LinkedHashMap<>();

        public Map<Integer, BetPlace> getBetPlacesMap() {
            return betPlaces;
        }
    }

    public static class Settings {

        private boolean turbo;

        public boolean isTurbo() {
            return turbo;
        }

        public void setTurbo(boolean turbo) {
            this.turbo = turbo;
        }
    }

    public static class Config {

        private final Set<String> features = new HashSet<>();

        public boolean isFeatureSupported(String feature) {
            return features.contains(feature);
        }

        public void addFeature(String feature) {
            features.add(feature);
        }
    }

    private static Engine engine = new Engine();
    private static Settings settings = new Settings();
    private static Config config = new Config();
    private static boolean dealing;

    private RouletteGame() {
    }

    public static PlatformMessenger cp() {
        return GameContext.cp();
    }

    public static Engine engine() {
        return engine;
    }

    public static Settings settings() {
        return settings;
    }

    public static Config config() {
        return config;
    }

    public static boolean isDealing() {
        return dealing;
    }

    public static void setDealing(boolean value) {
        dealing = value;
    }

    public static void reset() {
        engine = new Engine();
        settings = new Settings();
        config = new Config();
        dealing = false;
    }
}
