package com.bralevo.middle.model.config.lobby;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Codes of the games the layout may run natively.
 */
public class AvailableNativeGames {

    private final List<String> gameCodes;

    public AvailableNativeGames(String[] gameCodes) {
        this.gameCodes = Collections.unmodifiableList(Arrays.asList(gameCodes));
    }

    public List<String> getGameCodes() {
        return gameCodes;
    }
}
