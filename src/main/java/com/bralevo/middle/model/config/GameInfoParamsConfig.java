/*
 * Gson reads the "games" array into Entry objects; entryList starts empty and is public, so
 * callers read and may change it directly.
 */
package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-game parameters (lines and demo bets per line) keyed by game code.
 */
public class GameInfoParamsConfig {

    @SerializedName("games")
    public List<Entry> entryList = new ArrayList<>();

    public static class Entry {
        @SerializedName("game_code")
        public String gameCode;

        /**
         * Integer rather than int, so a missing "lines" stays null instead of reading as 0.
         */
        @SerializedName("lines")
        public Integer lines;

        @SerializedName("bets_per_line")
        public long[] betsPerLine;

        @SerializedName("formatted_bets_per_line")
        public String formattedBetsPerLine;
    }
}
