package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Password lock for chosen games. The list of locked games is a separate file at pathToConfig,
 * loaded after the regulation config and attached with setBlockedGames.
 */
public class GameLockScreen {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("password")
    private String password;

    @SerializedName("pathToConfig")
    private String pathToConfig;

    private transient BlockedGames blockedGames;

    public boolean isEnabled() {
        return enabled;
    }

    public String getPassword() {
        return password;
    }

    public String getPathToConfig() {
        return pathToConfig;
    }

    public void setBlockedGames(BlockedGames blockedGames) {
        this.blockedGames = blockedGames;
    }

    /**
     * Game codes are compared ignoring case. Nothing is locked before the list is loaded.
     */
    public boolean isGameLocked(String gameCode) {
        if (blockedGames == null || gameCode == null) {
            return false;
        }
        for (String blocked : blockedGames.getGames()) {
            if (gameCode.equalsIgnoreCase(blocked)) {
                return true;
            }
        }
        return false;
    }

    public static class BlockedGames {
        @SerializedName("blockedGames")
        private List<String> games = new ArrayList<>();

        public List<String> getGames() {
            return games;
        }
    }
}
