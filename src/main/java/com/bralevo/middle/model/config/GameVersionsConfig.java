/*
 * Resolves a version string for a game and engine type from two Gson-filled arrays: per-game
 * overrides in gamesUniqueVersions and per-engine defaults in gameEngineVersions.
 * getGameEngineVersion first calls findVersionByGameId, which scans only the overrides kept by
 * findGamesUniqueVersions. If that result is null or empty, it falls back to a SparseArray built
 * lazily from the defaults.
 */
package com.bralevo.middle.model.config;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class GameVersionsConfig {

    @SerializedName("game_versions")
    public GameEngineVersion[] gameEngineVersions;

    @SerializedName("games_with_unique_version")
    public GamesUniqueVersion[] gamesUniqueVersions;

    /**
     * Filled once on the first fallback lookup and never rebuilt, so later changes to
     * gameEngineVersions are not seen.
     */
    private SparseArray<String> gameEngineVersionArray;

    /**
     * Example: given an override for engine 2 listing "abc" at "1.5" and a default of "1.0" for
     * engine 2, code "ABC" gives "1.5" and "xyz" gives "1.0". Engine 3 with no default gives null,
     * and an empty override version also falls back.
     */
    public String getGameEngineVersion(String gameCode, int engineType) {
        String version = findVersionByGameId(gameCode, engineType);
        if (TextUtils.isEmpty(version)) {
            if (gameEngineVersionArray == null) {
                gameEngineVersionArray = new SparseArray<>(gameEngineVersions != null ? gameEngineVersions.length : 0);
                if (gameEngineVersions != null) {
                    for (GameEngineVersion gameEngineVersion : gameEngineVersions) {
                        // When two defaults share an engine type, put overwrites, so the later
                        // entry in the array wins.
                        gameEngineVersionArray.put(gameEngineVersion.engineType, gameEngineVersion.version);
                    }
                }
            }

            version = gameEngineVersionArray.get(engineType);
        }

        return version;
    }

    private String findVersionByGameId(String gameId, int engineType) {
        // A null or empty game code skips the override scan and goes straight to the engine
        // default.
        if (!TextUtils.isEmpty(gameId)) {
            List<GamesUniqueVersion> uniqueVersionList = findGamesUniqueVersions(engineType);
            for (GamesUniqueVersion gamesUniqueVersion : uniqueVersionList) {
                for (String id : gamesUniqueVersion.gameCodes) {

                    // The match ignores case, and the first matching group in array order wins
                    // even if a later group also lists the code.
                    if (gameId.equalsIgnoreCase(id)) {
                        return gamesUniqueVersion.version;
                    }
                }
            }
        }
        return null;
    }

    private List<GamesUniqueVersion> findGamesUniqueVersions(int engineType) {
        List<GamesUniqueVersion> list = new ArrayList<>();
        if (gamesUniqueVersions != null)
            for (GamesUniqueVersion gamesUniqueVersion : gamesUniqueVersions)
                if (gamesUniqueVersion.engineType == engineType)
                    list.add(gamesUniqueVersion);
        return list;
    }

    public static class GameEngineVersion {
        @SerializedName("engine")
        public final int engineType;

        @SerializedName("version")
        public final String version;

        public GameEngineVersion(int engineType, String version) {
            this.engineType = engineType;
            this.version = version;
        }
    }

    public static class GamesUniqueVersion {
        @SerializedName("engine")
        public final int engineType;

        @SerializedName("version")
        private String version;

        @SerializedName("game_codes")
        private String[] gameCodes;

        public GamesUniqueVersion(int engineType, String version, String[] gameCodes) {
            this.version = version;
            this.gameCodes = gameCodes;
            this.engineType = engineType;
        }

        public int getEngineType() {
            return engineType;
        }

        @SuppressWarnings("unused")
        public String getVersion() {
            return version;
        }

        @SuppressWarnings("unused")
        public String[] getGameCodes() {
            return gameCodes;
        }
    }
}
